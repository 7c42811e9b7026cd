/*
 * Handles the menu's account entry. It passes the click to the layout and hides the point view. It
 * then opens the service popup with the layout's activity, server id, SDK uid and role id, with
 * null as the last argument.
 */
package com.zalbezo.floats;

import android.view.View;
import android.widget.ImageView;

import com.zalbezo.gp.ui.ServicePopup;

/**
 * Menu's account entry: opens the account popup with the float's ids.
 */
class AccountClickListener implements View.OnClickListener {
    private final FloatLayout layout;
    private final ImageView point;

    AccountClickListener(FloatLayout layout, ImageView point) {
        this.layout = layout;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        layout.onMenuClick(v);
        point.setVisibility(View.GONE);
        ServicePopup.show(layout.activity, layout.serverId, layout.sdkUid, layout.roleId, null);
    }
}
