package com.zalbezo.gp.listener;

/**
 * Server-side Google login/bind result.
 */
public interface GoogleBindCallback {
    public void onSuccess(String uid, String result);

    /**
     * The error code arrives as a String, not as a number.
     */
    public void onError(String errorCode);
}
