package com.zalbezo.gp.listener;

/**
 * Called when the splash clip has finished.
 */
public interface OnSplashVideoListener {
    /**
     * No error call is declared; only completion is reported.
     */
    public void onCompletion();
}
