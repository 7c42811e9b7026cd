/*
 * Holds one static user listener for login and logout results, replaced by each setOnUserListener
 * call; the static onLogin and onLogout helpers forward to it and do nothing while none is set.
 * The init, exit and charge listeners are passed into each Api call rather than stored here.
 */
package com.valrovan.official.open;

import com.valrovan.official.vo.PayResult;

/**
 * The official SDK's callbacks to the game: the user listener set once, the others passed per call.
 */
public class CallbackHelper {

    private static OnUserListener sOnUserListener;

    public static void setOnUserListener(OnUserListener listener) {
        sOnUserListener = listener;
    }

    /**
     * LoginDialog calls this after it has stored the logged-in user.
     */
    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        if (sOnUserListener != null) sOnUserListener.onLoginSuccess(account, unionUid, loginToken);
    }

    public static void onLoginFailure(int errorCode, String errorMsg) {
        if (sOnUserListener != null) sOnUserListener.onLoginFailure(errorCode, errorMsg);
    }

    public static void onLogout() {
        if (sOnUserListener != null) sOnUserListener.onLogout();
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnUserListener {
        void onLogout();

        void onLoginSuccess(String account, String unionUid, String login_token);

        void onLoginFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int errorCode, String errorMsg);
    }
}
