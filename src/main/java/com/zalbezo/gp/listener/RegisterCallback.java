package com.zalbezo.gp.listener;

/**
 * Registration result; onError receives the server's error code.
 */
public interface RegisterCallback {
    public void onSuccess(String uid);

    /**
     * The server's error code is passed on as a String.
     */
    public void onError(String errorCode);
}
