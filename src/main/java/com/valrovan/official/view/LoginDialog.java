/*
 * Shows the login form and checks the typed account and password locally before sending
 * NetMsgHandler's login request. On success, the user is stored in ValroVanContext.currentUser
 * before the dialog closes and onLoginSuccess runs. On error, the server's message is shown as a
 * toast and passed to onLoginFailure while the form stays open. Cancelling the dialog reports
 * ERROR_CANCEL through the same listener.
 */
package com.valrovan.official.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.LoginResponse;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * The login screen (layout ln4_login): account and password checked here, then /v4/user/login.
 * A success closes it and reaches OnUserListener.onLoginSuccess; a refusal shows the server's
 * message, reaches onLoginFailure and leaves the screen open to try again.
 */
public class LoginDialog extends Dialog {
    /** onLoginFailure code when the user closes the screen. */
    public static final int ERROR_CANCEL = -103;

    /**
     * Used for the toasts and the HTTP task; the dialog is built on the same activity.
     */
    private final Activity mActivity;
    private EditText mAccountEdt;
    private EditText mPswEdt;

    public LoginDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get();
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(res.getLayout("ln4_login"));
        mAccountEdt = (EditText) findViewById(res.getId("ln4_login_accout_edt"));
        mPswEdt = (EditText) findViewById(res.getId("ln4_login_psw_edt"));
        findViewById(res.getId("ln4_login_submit_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Fires when the dialog is cancelled, for example by the back key, and not on the
        // dismiss() that follows a successful login, so success and cancel never both reach the
        // listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CallbackHelper.onLoginFailure(ERROR_CANCEL, Constant.Message.HTTP_CANCEL);
            }
        });
    }

    /** The message for an account or password that cannot be sent, or null. */
    private static String check(String account, String psw) {
        // The rules run in order and the first broken one wins. A 21-character account gets
        // OVERLONG even if its characters are bad, and "ab_12" (5 characters) fails the pattern,
        // which needs at least six letters, digits, _, @ or dots.
        if (account.length() > 20) {
            return Constant.Message.USER_ACCOUNT_OVERLONG;
        }
        if (!account.matches("[A-Za-z0-9_@.]{6,}")) {
            return Constant.Message.USER_ACCOUNT_FORMAT;
        }
        // The password must be 6 to 20 characters, then printable ASCII without space (0x21 to
        // 0x7E): "abc" fails with FORMAT and "pass word" fails with INVALID.
        if (psw.length() < 6 || psw.length() > 20) {
            return Constant.Message.USER_PSW_FORMAT;
        }
        if (!psw.matches("[\\x21-\\x7e]+")) {
            return Constant.Message.USER_PSW_INVALID;
        }
        return null;
    }

    private void submit() {
        // The account is trimmed but the password is not, so spaces around a password reach check
        // and fail its character rule.
        String account = mAccountEdt.getText().toString().trim();
        String psw = mPswEdt.getText().toString();
        String refusal = check(account, psw);
        if (refusal != null) {
            Toast.makeText(mActivity, refusal, Toast.LENGTH_SHORT).show();
            return;
        }
        new OkHttpAsyncTask<LoginResponse>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(LoginResponse t) {
                // The user is stored before the listener runs, so a charge started from
                // onLoginSuccess already sees a logged-in user.
                ValroVanContext.currentUser = t.data;
                dismiss();
                CallbackHelper.onLoginSuccess(t.data.getAccount(), t.data.getUnion_uid(), t.data.getLogin_token());
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // The dialog stays open for another try, and each failed try reaches
                // onLoginFailure.
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                CallbackHelper.onLoginFailure(e.getErrorCode(), e.getMessage());
            }
        }, LoginResponse.class, mActivity, true).execute(NetMsgHandler.createLoginRequest(account, psw));
    }
}
