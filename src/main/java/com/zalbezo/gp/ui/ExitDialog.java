/*
 * Builder-style wrapper around an AlertDialog: the setters only record text, listeners and the
 * cancelable flag and return this for chaining, and show() builds and displays the dialog from
 * them. The buttons get no dialog-level handler, so a click does not close the dialog by itself
 * and the caller's listener must call dismiss().
 */
package com.zalbezo.gp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirm dialog with a title, a message and up to two buttons; the callers' listeners close it
 * themselves.
 */
public class ExitDialog {
    private Context context;
    private AlertDialog dialog;
    private String title;
    private String message;
    /**
     * Defaults to true, so the back key closes the dialog unless setCancelable(false) is called
     * before show().
     */
    private boolean cancelable = true;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ExitDialog(Context context) {
        this.context = context;
    }

    public ExitDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ExitDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ExitDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ExitDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ExitDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // A button is added only when its text was set; a listener given with null text has no
        // button to attach to.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        dialog = builder.show();
        // Set after show so a click runs the caller's listener instead of closing the dialog.
        bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private void bind(int which, View.OnClickListener listener) {
        // getButton returns null for a button that was never added, so this check skips it.
        if (listener != null && dialog.getButton(which) != null) {
            dialog.getButton(which).setOnClickListener(listener);
        }
    }

    /**
     * Does nothing before show() has built the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
