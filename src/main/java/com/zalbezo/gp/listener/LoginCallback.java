package com.zalbezo.gp.listener;

/**
 * Account login result; onError receives the server's error code.
 */
public interface LoginCallback {
    public void onSuccess(String uid);

    /**
     * The server's error code is passed on as a String.
     */
    public void onError(String errorCode);
}
