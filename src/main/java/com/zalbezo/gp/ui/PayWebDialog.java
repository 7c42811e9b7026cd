package com.zalbezo.gp.ui;

import android.app.Activity;

import com.zalbezo.gp.listener.OnMorePayListener;

/**
 * Web payment (the multi-channel pay page): PayDialog's page, opened at once.
 */
public class PayWebDialog extends PayDialog {
    public PayWebDialog(Activity activity, String serverid, String sdkuid, String roleid, String ctext) {
        // PayDialog takes roleid before sdkuid, while this constructor takes sdkuid first and open
        // takes roleid first.
        super(activity, serverid, roleid, sdkuid, ctext, null);
        show();
    }

    public static void open(Activity activity, String serverId, String roleid, String sdkuid, String ctext) {
        new PayWebDialog(activity, serverId, sdkuid, roleid, ctext);
    }

    /** The listener has nothing to hear (OnMorePayListener declares no call), so it is not kept. */
    public void setMorePayListener(OnMorePayListener morePayListener) {
    }
}
