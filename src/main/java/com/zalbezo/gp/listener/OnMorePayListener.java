package com.zalbezo.gp.listener;

/**
 * Listener for the multi-channel (web) payment; handed to PayWebDialog.
 */
public interface OnMorePayListener {
}
