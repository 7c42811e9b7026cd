package com.zalbezo.gp.listener;

/**
 * Result of opening the IM window.
 */
public interface ImCallback {
    public void onSuccess();

    /**
     * Carries no reason; neither call passes any detail.
     */
    public void onFail();
}
