/*
 * Shows an AlertDialog straight from the constructor, with title, message and button text looked
 * up by resource name. Both the back button and the back key end in a dialog cancel, so the
 * callback's onCancel is how the caller learns the screen was left.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalbezo.gp.utils.MResource;

/**
 * Forgotten-password screen: tells how to get the password reset; back returns to the login.
 */
public class ForgetPasswordView {

    public interface ForgetPasswordCallback {
        void onCancel();
    }

    public ForgetPasswordView(Activity activity, final ForgetPasswordCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(MResource.getIdByName(activity, "string", "forget_password_title"))
                .setMessage(MResource.getIdByName(activity, "string", "forget_password_message"))
                .setPositiveButton(MResource.getIdByName(activity, "string", "eyou_back"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel rather than dismiss, so the cancel listener below runs and the
                        // caller hears onCancel.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
