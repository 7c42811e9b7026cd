package com.facebook;

/**
 * Stand-in for the Facebook SDK's entry class (not the real SDK). The real SDK initializes itself
 * when the app starts; the stand-in needs no setup, so it is always initialized.
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
