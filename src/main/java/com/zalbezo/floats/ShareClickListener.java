/*
 * Passes the click to the layout, then asks the server for the signed-in account. On success it
 * constructs a ShareDialog with the account's cpid and uid and a no-op action listener. A failed
 * lookup is dropped silently.
 */
package com.zalbezo.floats;

import android.view.View;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.AccountCallback;
import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.ui.ShareDialog;

/**
 * Menu's share entry: opens the share dialog for the current account.
 */
class ShareClickListener implements View.OnClickListener {
    private final FloatLayout layout;

    ShareClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.onMenuClick(v);
        LoginService.getInstance().getAccountInfo(layout.activity, new AccountCallback() {
            @Override
            public void onSuccess(String cpid, String appid, String uid, String userName) {
                // The dialog is only constructed here; no show() call is made on it in this class.
                new ShareDialog(layout.activity, cpid, uid, new ActionListener() {
                    @Override
                    public void onAction() {
                    }
                });
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }
}
