package com.zalbezo.gp.listener;

/**
 * Order creation result; onSuccess receives the server's JSON.
 */
public interface OnOrderListener {
    /**
     * Carries no detail; only onSuccess receives the server's JSON.
     */
    public void onError();

    public void onSuccess(String result);
}
