package com.facebook.appevents;

/**
 * Stand-in for the Facebook SDK's app event names (not the real SDK).
 */
public final class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";

    private AppEventsConstants() {
    }
}
