package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.zalbezo.gp.utils.MResource;
import com.zalbezo.sdkactivity.fb.UIShareLayout;

/**
 * Gift for a Facebook share: a dialog holding UIShareLayout, which asks the server for the share
 * event, shares and reports the gift. Shows itself.
 */
public class GiftDialog {

    public GiftDialog(Activity activity, String serverid, String sdkuid, String roleid, String ctext) {
        Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // Must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // UIShareLayout takes roleid before sdkuid, the reverse of this constructor's order.
        dialog.setContentView(new UIShareLayout(activity, serverid, roleid, sdkuid, ctext, 0));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
