/*
 * Callback pair reporting when something is shown and later dismissed.
 */
package com.zalbezo.gp.listener;

public interface OnStateListener {
    public void onShow();

    public void onDismiss();
}
