/*
 * Asks for confirmation before hiding the float. OK dismisses the dialog and removes the float
 * from the window; Cancel only dismisses the dialog. The click is passed to the layout first, and
 * a new dialog is built and shown on each tap.
 */
package com.zalbezo.floats;

import android.content.DialogInterface;
import android.view.View;

import com.zalbezo.gp.ui.HideConfirmDialog;

/**
 * Menu's setting entry: asks, then hides the float.
 */
class SettingClickListener implements View.OnClickListener {
    private final FloatLayout layout;

    SettingClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.onMenuClick(v);
        HideConfirmDialog.HideConfirmDialogBuilder builder = new HideConfirmDialog.HideConfirmDialogBuilder(layout.activity);
        builder.setOkListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The float is removed only on OK, after the dialog is closed.
                layout.removeFromWindow();
            }
        });
        builder.setCancelListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
