/*
 * Two-stage share: an AlertDialog explains the offer, and its share button hands a store link
 * built from the app's package name to FacebookHelper. The result code decides the outcome:
 * positive means a completed share and calls onAction, negative shows a failure toast, and zero
 * does nothing.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalbezo.gp.facebook.FacebookHelper;
import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.utils.MResource;

/**
 * Share from the float menu: posts the game's store page to Facebook; a completed share reports
 * onAction.
 */
public class ShareDialog {

    public ShareDialog(final Activity activity, String cpid, String uid, final ActionListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(MResource.getIdByName(activity, "string", "share_title"))
                .setMessage(MResource.getIdByName(activity, "string", "share_message"))
                .setPositiveButton(MResource.getIdByName(activity, "string", "share_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link depends only on the package name, so each app that includes
                        // this code shares its own store page.
                        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                        FacebookHelper.getInstance().share(activity, link, new FacebookHelper.FacebookShareListener() {
                            @Override
                            public void onResult(int result, String info) {
                                // Zero falls through both branches, so neither the listener nor a
                                // toast fires; for example result 1 calls onAction and -1 shows
                                // the toast.
                                if (result > 0) {
                                    listener.onAction();
                                } else if (result < 0) {
                                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "share_failed"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(MResource.getIdByName(activity, "string", "eyou_close"), null)
                .show();
    }
}
