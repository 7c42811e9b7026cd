/*
 * Opens in-app messaging with a support account. On first use, tracked by the "isContest"
 * preference (default true), it registers a new account without signing it in, stores the returned
 * uid under "limsdkuid" and clears the flag. Later taps reuse the stored uid. The IM opens only
 * while the server-set "isShowContact" preference is "1".
 */
package com.zalbezo.floats;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.RegisterCallback;
import com.zalbezo.gp.utils.PrefsUtil;

/**
 * Menu's contact entry: registers a support user once, then opens the IM with it.
 */
class ContactClickListener implements View.OnClickListener {
    private final FloatLayout layout;
    private final ImageView point;
    private final RelativeLayout entry;

    ContactClickListener(FloatLayout layout, ImageView point, RelativeLayout entry) {
        this.layout = layout;
        this.point = point;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        layout.onMenuClick(v);
        point.setVisibility(View.GONE);
        layout.clearNew();
        final Activity activity = layout.activity;
        if ((boolean) PrefsUtil.get(activity, "isContest", true)) {
            // Disabling the entry during the request keeps repeated taps from registering several
            // accounts. Both callbacks enable it again.
            entry.setClickable(false);
            // Math.random() lies in [0, 1), so this gives a five-digit number from 10000 to 99999.
            // For example, 0.5 gives 5.5 × 10000 = 55000. The next line gives six digits, from
            // 100000 to 999999.
            int userId = (int) ((Math.random() * 9 + 1) * 10000);
            int appId = (int) ((Math.random() * 9 + 1) * 100000);
            // These two numbers go in as username and password with an empty email. signIn false
            // leaves LoginService's current uid unchanged.
            LoginService.getInstance().register(activity, userId + "", appId + "", "", false, new RegisterCallback() {
                @Override
                public void onError(String errorCode) {
                    entry.setClickable(true);
                    Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String usrid) {
                    entry.setClickable(true);
                    PrefsUtil.put(activity, "isContest", false);
                    PrefsUtil.put(activity, "limsdkuid", usrid);
                    if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
                        EyouSDK.getInstance().showIM("0", usrid, "0");
                    }
                }
            });
        } else if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
            EyouSDK.getInstance().showIM("0", (String) PrefsUtil.get(activity, "limsdkuid", ""), "0");
        }
    }
}
