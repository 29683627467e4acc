package com.drarera.net.mxl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class contains reusable methods for building some UI components.
 *
 */

public class Custom
{

	public static void toast(Context context, String message, int gravity, int x, int y)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the Custom Layout
	    View layout = inflater.inflate( R.layout.custom_toast, null);
	 
	    // Get reference to the TextView of custom_toast.xml
	    TextView text = (TextView) layout.findViewById(R.id.toastMessage);
	 
	    // Set custom text
	    text.setText(message);
	    
	    Toast xlToast = new Toast(context);
	    xlToast.setGravity(gravity, x, y);
	    xlToast.setDuration(Toast.LENGTH_LONG);
	    xlToast.setView(layout);
	    xlToast.show();
	}

}
