package com.zalbezo.gp.listener;

/**
 * Called when the SDK's server init has finished.
 */
public interface InitCallback {
    /**
     * msg is passed on as text, with no separate success flag.
     */
    public void onInit(String msg);
}
