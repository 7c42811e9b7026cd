/*
 * Asks LoginService for the current account and builds the popup only on success, so a failed
 * request shows a network-error toast and no dialog. The contact button is added only when the
 * stored isShowContact preference is "1"; pressing it clears the float's new-message mark when a
 * float was given and opens IM through EyouSDK with the three ids.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.AccountCallback;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

/**
 * Account popup of the float menu: the signed-in account's name from the server and, when the
 * server enables contact, the way into customer service. FloatLayout passes the ids in the order it
 * stored them (serverid, sdkuid, roleid).
 */
public class ServicePopup {

    public static void show(final Activity activity, final String serverId, final String sdkUid, final String roleId, final FloatLayout floatLayout) {
        LoginService.getInstance().getAccountInfo(activity, new AccountCallback() {
            @Override
            public void onSuccess(String cpid, String appid, String uid, String userName) {
                // userName fills the format argument of the service_user string.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(MResource.getIdByName(activity, "string", "service_title"))
                        .setMessage(activity.getString(MResource.getIdByName(activity, "string", "service_user"), userName))
                        .setNegativeButton(MResource.getIdByName(activity, "string", "eyou_close"), null);
                // The default "0" means no contact button until "1" has been stored under
                // isShowContact.
                if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
                    builder.setPositiveButton(MResource.getIdByName(activity, "string", "service_contact"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (floatLayout != null) { // the old-version float passes none
                                floatLayout.clearNewPoint();
                            }
                            // Opening IM follows the click's own handling; as with any AlertDialog
                            // button, the popup closes on that click.
                            EyouSDK.getInstance().showIM(serverId, sdkUid, roleId);
                        }
                    });
                }
                builder.show();
            }

            @Override
            public void onFailure(String e) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
