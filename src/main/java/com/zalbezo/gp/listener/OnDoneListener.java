/*
 * Single-method callback invoked when some operation has finished.
 */
package com.zalbezo.gp.listener;

public interface OnDoneListener {
    public void onDone();
}
