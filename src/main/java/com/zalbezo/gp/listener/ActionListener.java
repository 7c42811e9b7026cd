package com.zalbezo.gp.listener;

/**
 * Generic dialog action.
 */
public interface ActionListener {
    /**
     * NoticeDialog calls this when its OK button is pressed.
     */
    public void onAction();
}
