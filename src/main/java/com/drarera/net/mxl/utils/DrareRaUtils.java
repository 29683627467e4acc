/*
 * Small helpers that read the screen size and show a short toast, each taking the caller's
 * Context.
 */
package com.drarera.net.mxl.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.Toast;

public class DrareRaUtils {

    /**
     * The size of the default display in pixels.
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getSize fills the Point it is given, and the method then returns that same Point.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }
}
