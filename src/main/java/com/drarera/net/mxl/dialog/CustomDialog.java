/*
 * Shows a dialog with a title, a message and up to two buttons, all built from a layout when the
 * dialog is first created. The constructor only stores the texts and the listener. onCreate then
 * calls buildDialog, which binds the stored texts to views and wires each button whose text is
 * non-null. A button click dismisses the dialog first and then calls the matching listener method.
 */
package com.drarera.net.mxl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarera.net.mxl.R;

public class CustomDialog extends Dialog {

    private Context mContext;
    private String mTitle, mMessage, mPositiveButtonText, mNegativeButtonText;
    private TextView mCustomTitle, mCustomMessage;
    private Button mPositiveButton, mNegativeButton;
    /**
     * The click handlers call this without a null check, so it must be non-null whenever either
     * button text is non-null.
     */
    CustomDialogButtonClickListener mCustomDialogButtonClickListener;

    public interface CustomDialogButtonClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    /**
     * Texts are stored as given. A null button text means buildDialog leaves that button unwired.
     */
    public CustomDialog(Context context, String tile, String message, String posButtonText,
                        String negButtonText, CustomDialogButtonClickListener dialogButtonClickListener) {
        super(context);
        this.mContext = context;
        this.mTitle = tile;
        this.mMessage = message;
        this.mPositiveButtonText = posButtonText;
        this.mNegativeButtonText = negButtonText;
        this.mCustomDialogButtonClickListener = dialogButtonClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildDialog();
    }

    public void buildDialog() {
        // The feature request has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_layout_dialog);
        // Touches outside the dialog do not close it, so the buttons are the intended way out.
        setCanceledOnTouchOutside(false);

        mCustomTitle = (TextView) findViewById(R.id.custom_dialog_title);
        mCustomMessage = (TextView) findViewById(R.id.custom_dialog_message);
        mPositiveButton = (Button) findViewById(R.id.custom_dialog_positive_button);
        mNegativeButton = (Button) findViewById(R.id.custom_dialog_negative_button);

        mCustomTitle.setText(mTitle);
        mCustomMessage.setText(mMessage);

        // With a null text the button keeps the visibility the layout gives it and gets no click
        // handler.
        if (mPositiveButtonText != null) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mPositiveButton.setText(mPositiveButtonText);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the dialog closes even if the listener
                    // throws.
                    dismiss();
                    mCustomDialogButtonClickListener.onPositiveButtonClick();
                }
            });
        }

        // The negative button is handled the same way as the positive one, independently of it, so
        // either or both buttons can be shown.
        if (mNegativeButtonText != null) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(mNegativeButtonText);
            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mCustomDialogButtonClickListener.onNegativeButtonClick();
                }
            });
        }

    }
}
