/*
 * Answer to a runtime-permission request; PermissionDialog calls onSuccess on grant and onFail on
 * denial.
 */
package com.zalbezo.gp.listener;

/**
 * Runtime-permission result.
 */
public interface OnPermissionListener {
    public void onSuccess();

    public void onFail();
}
