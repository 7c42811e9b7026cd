package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The game's side: the listener interfaces it passes to ValroVanSdk, and the one listener it sets
 * with setListener to hear login, logout and compat events.
 */
public class CallbackHandler {

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnVerifiMobileListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /** What the game implements to hear login and logout results and compat events. */
    public interface OnSdkListener {
        /**
         * account, unionUid and loginToken are passed exactly as the login answer gave them.
         */
        void onLoginSuccess(String account, String unionUid, String loginToken);

        void onLoginFailure(int errorCode, String errorMsg);

        void onLogoutSuccess();

        /** data may be null. */
        void onCompatCallback(String sdk, String listener, String method, JSONObject data);
    }

    /**
     * There is one listener for all events. setListener replaces the previous one, and setting
     * null silences every event.
     */
    private static OnSdkListener sListener;

    public static void setListener(OnSdkListener listener) {
        sListener = listener;
    }

    /**
     * With no listener set, events are dropped rather than queued, so a listener set later never
     * hears earlier ones.
     */
    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        if (sListener != null) {
            sListener.onLoginSuccess(account, unionUid, loginToken);
        }
    }

    public static void onLoginFailure(int errorCode, String errorMsg) {
        if (sListener != null) {
            sListener.onLoginFailure(errorCode, errorMsg);
        }
    }

    public static void onLogoutSuccess() {
        if (sListener != null) {
            sListener.onLogoutSuccess();
        }
    }

    /**
     * data is forwarded as is, null included.
     */
    public static void compatCallback(String sdk, String listener, String method, JSONObject data) {
        if (sListener != null) {
            sListener.onCompatCallback(sdk, listener, method, data);
        }
    }
}
