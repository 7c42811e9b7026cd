/*
 * Shows an AlertDialog at once from the constructor, with its text looked up by resource name.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.utils.MResource;

/**
 * Notice for a guest account (the float menu's bind entry); OK reports onAction.
 */
public class NoticeDialog {

    public NoticeDialog(Activity activity, final ActionListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(MResource.getIdByName(activity, "string", "notice_bind_title"))
                .setMessage(MResource.getIdByName(activity, "string", "notice_bind_message"))
                .setPositiveButton(MResource.getIdByName(activity, "string", "notice_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button reports to the listener; closing the dialog another
                        // way, such as the back key, calls nothing, and the button also closes the
                        // dialog after this runs.
                        listener.onAction();
                    }
                })
                .show();
    }
}
