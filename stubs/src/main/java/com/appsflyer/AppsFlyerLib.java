package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's tracking library, 4.x API (not the real SDK): nothing is sent; tracked
 * events are kept in memory and a test reads them with {@link #getTrackedEvents()}. The settings
 * and the start are taken and not kept, since nothing reads them back.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One tracked event. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<TrackedEvent> events = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void setAndroidIdData(String id) {
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setCurrencyCode(String code) {
    }

    public void setCustomerUserId(String id) {
    }

    public void startTracking(Application application) {
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
        events.add(new TrackedEvent(eventName, values));
    }

    /** The events tracked so far, oldest first (a copy; test access). */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    /** Forgets the tracked events (test access). */
    public synchronized void reset() {
        events.clear();
    }
}
