package com.zalbezo.gp.utils;

/**
 * Drops a second click that comes within DELAY ms of the previous one.
 */
public class ClickGuard {
    private static final long DELAY = 500;
    private static long lastClickTime;
    private static long lastViewClickTime;
    private static int lastViewId;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The first call compares against 0, so it is never fast.
        boolean fast = now - lastClickTime < DELAY;
        // Updated even when the click is dropped, so taps every 400 ms keep being dropped after
        // the first.
        lastClickTime = now;
        return fast;
    }

    /** Fast when the same view was clicked within DELAY ms. */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        // A click on another view resets the pair, so taps alternating A, B, A all pass.
        boolean fast = viewId == lastViewId && now - lastViewClickTime < DELAY;
        lastViewId = viewId;
        lastViewClickTime = now;
        return fast;
    }

    /**
     * Shares its state with isFastDoubleClick(int).
     */
    public static boolean isFastClick(int viewId) {
        return isFastDoubleClick(viewId);
    }
}
