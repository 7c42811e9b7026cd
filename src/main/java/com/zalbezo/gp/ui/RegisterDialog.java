/*
 * Full-screen registration dialog built and shown in the constructor: the register button checks
 * the two fields and calls LoginService.register, whose callback either records the new account,
 * dismisses the dialog and hands username, password and uid to the listener, or shows a toast
 * chosen by the error code. The back link and the back key both cancel the dialog, which reports
 * onCancel; after an error the dialog stays open for another try.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.RegisterCallback;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PayRecordStore;
import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * Account registration screen; shows itself. Back or cancel reports onCancel.
 */
public class RegisterDialog implements View.OnClickListener {

    public interface RegisterListener {
        void onSuccess(String username, String psw, String uid);

        void onCancel();
    }

    private Activity activity;
    private RegisterListener listener;
    private Dialog dialog;
    private EditText mEtUserName;
    private EditText mEtPassword;

    /**
     * Widgets are found by resource name in the layout set just before, so that layout must
     * contain these ids or findViewById returns null.
     */
    public RegisterDialog(Activity activity, RegisterListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_register"));
        mEtUserName = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_reg_username"));
        mEtPassword = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_reg_psw"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_register")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_reg_back")).setOnClickListener(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                RegisterDialog.this.listener.onCancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The back link is checked before the double-click guard, so going back is never
        // throttled; only the register button is.
        if (view.getId() == MResource.getIdByName(activity, "id", "tv_reg_back")) {
            dialog.cancel();
            return;
        }
        // Drops a second press on the same button within 500 ms, which keeps a quick double tap
        // from sending two register requests.
        if (ClickGuard.isFastDoubleClick(view.getId())) return;
        final String username = mEtUserName.getText().toString().trim();
        final String psw = mEtPassword.getText().toString().trim();
        // Fields are trimmed before this check, so surrounding spaces are neither checked nor
        // sent.
        if (ZalbeZoUtil.isNullOrEmpty(username) || ZalbeZoUtil.isNullOrEmpty(psw)) {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_pwd_not_null"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoginService.getInstance().register(activity, username, psw, "", new RegisterCallback() {
            @Override
            public void onSuccess(String uid) {
                // The registration is recorded with the uid before the dialog closes and the
                // listener runs.
                PayRecordStore.getInstance().recordRegister(activity, uid, "Zalbezo");
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                listener.onSuccess(username, psw, uid);
            }

            @Override
            public void onError(String errorCode) {
                String name;
                // Maps the server's code to a message: 101 username, 103 password, 102 program
                // error, 401 existing user; any other code, null included, shows the network
                // error.
                if ("101".equals(errorCode)) {
                    name = "username_verification_failure";
                } else if ("103".equals(errorCode)) {
                    name = "password_verification_failure";
                } else if ("102".equals(errorCode)) {
                    name = "program_error";
                } else if ("401".equals(errorCode)) {
                    name = "register_user_exists";
                } else {
                    name = "network_error";
                }
                Toast.makeText(activity, MResource.getIdByName(activity, "string", name), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
