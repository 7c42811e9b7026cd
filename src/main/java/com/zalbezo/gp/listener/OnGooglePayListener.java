package com.zalbezo.gp.listener;

/**
 * Google payment result.
 */
public interface OnGooglePayListener {
    public void onSuccess();

    /**
     * Spelled as declared, so implementations must override onFaile under this exact name.
     */
    public void onFaile();
}
