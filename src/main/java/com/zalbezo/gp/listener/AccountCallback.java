package com.zalbezo.gp.listener;

/**
 * Current account info from the server.
 */
public interface AccountCallback {
    public void onSuccess(String cpid, String appid, String uid, String userName);

    /**
     * The failure arrives as a String, not as a Throwable.
     */
    public void onFailure(String e);
}
