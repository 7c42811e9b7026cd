package com.zalbezo.gp.listener;

/**
 * Server-side Facebook login result.
 */
public interface FacebookLoginListener {
    public void onSuccess(String uid, String result);

    /**
     * The error code arrives as a String, not as a number.
     */
    public void onError(String errorCode);
}
