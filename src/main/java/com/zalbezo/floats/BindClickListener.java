/*
 * Passes the click to the layout, then constructs a NoticeDialog for the layout's activity. Its
 * action listener is empty, so the dialog's action triggers nothing here.
 */
package com.zalbezo.floats;

import android.view.View;

import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.ui.NoticeDialog;

/**
 * Menu's bind entry: shows the bind notice.
 */
class BindClickListener implements View.OnClickListener {
    private final FloatLayout layout;

    BindClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.onMenuClick(v);
        new NoticeDialog(layout.activity, new ActionListener() {
            @Override
            public void onAction() {
            }
        });
    }
}
