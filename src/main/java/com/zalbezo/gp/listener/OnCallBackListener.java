/*
 * Single-method callback invoked to report that an operation succeeded.
 */
package com.zalbezo.gp.listener;

public interface OnCallBackListener {
    public void onSuccess();
}
