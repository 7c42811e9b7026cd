/*
 * Opens the store listing for a fixed package name from the layout's activity. Unlike the other
 * menu entries, it does not call layout.onMenuClick.
 */
package com.zalbezo.floats;

import android.view.View;

import com.zalbezo.gp.EyouSDK;

/**
 * Menu's app entry: opens the store page.
 */
class AppClickListener implements View.OnClickListener {
    private final FloatLayout layout;

    AppClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        EyouSDK.getInstance().goGooglePlay(layout.activity, "com.zalbezo.app");
    }
}
