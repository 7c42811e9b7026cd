/*
 * Tapping the float button inside the open menu dismisses the popup, then refreshes the layout's
 * new-item point.
 */
package com.zalbezo.floats;

import android.view.View;

/**
 * Menu's float button: closes the menu.
 */
class MainBtnClickListener implements View.OnClickListener {
    private final FloatLayout layout;

    MainBtnClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.dismissPopup();
        layout.refreshNewPoint();
    }
}
