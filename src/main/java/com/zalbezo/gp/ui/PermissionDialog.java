/*
 * Two-step permission flow: an explanation AlertDialog appears first, and only its OK button
 * starts the AndPermission runtime request. The dialog cannot be cancelled, so the user must press
 * OK before any request is made, and the listener hears the result through onSuccess or onFail.
 */
package com.zalbezo.gp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.utils.MResource;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Explains why the game asks for permissions, then asks for them (storage unless others are
 * given); the answer goes to the listener. Shows itself.
 */
public class PermissionDialog {

    public PermissionDialog(Activity activity, OnPermissionListener listener) {
        // Delegates to the three-argument constructor, so the dialog is shown from here too.
        this(activity, listener, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        });
    }

    /**
     * The parameters are final because the click handler and the AndPermission actions below use
     * them after the constructor has returned.
     */
    public PermissionDialog(final Activity activity, final OnPermissionListener listener, final String[] permissions) {
        new AlertDialog.Builder(activity)
                .setTitle(MResource.getIdByName(activity, "string", "permission_directions"))
                .setMessage(MResource.getIdByName(activity, "string", "permission_dialog_message"))
                .setCancelable(false)
                .setPositiveButton(MResource.getIdByName(activity, "string", "permission_dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request starts only on the click, after the explanation; onGranted
                        // leads to listener.onSuccess and onDenied to listener.onFail, and the
                        // granted or denied lists are not passed on.
                        AndPermission.with(activity)
                                .runtime()
                                .permission(permissions)
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> granted) {
                                        listener.onSuccess();
                                    }
                                })
                                .onDenied(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> denied) {
                                        listener.onFail();
                                    }
                                })
                                .start();
                    }
                })
                .show();
    }
}
