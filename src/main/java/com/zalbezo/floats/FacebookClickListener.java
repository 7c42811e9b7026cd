/*
 * Passes the click to the layout, then fetches the signed-in account from the server and opens the
 * Facebook app with the returned uid. On failure nothing happens and nothing is shown.
 */
package com.zalbezo.floats;

import android.view.View;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.AccountCallback;
import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * Menu's Facebook entry: opens the Facebook page.
 */
class FacebookClickListener implements View.OnClickListener {
    private final FloatLayout layout;

    FacebookClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.onMenuClick(v);
        LoginService.getInstance().getAccountInfo(layout.activity, new AccountCallback() {
            @Override
            public void onSuccess(String cpid, String appid, String uid, String userName) {
                ZalbeZoUtil.getInstance().openFacebookApp(layout.activity, uid);
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }
}
