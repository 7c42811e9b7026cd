package com.zalbezo.gp.listener;

/**
 * Service-info flags the server returns for a role.
 */
public interface OnActiveListener {
    /**
     * There is no failure call; all four flags arrive together.
     */
    public void onSuccess(boolean isShowFb, boolean isMorePay, boolean isFacebookEffect, boolean hasLineFive);
}
