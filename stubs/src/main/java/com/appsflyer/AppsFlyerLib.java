package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's tracking library, 4.x API (not the real SDK): nothing is sent; tracked
 * events are kept in memory and a test reads them with {@link #getTrackedEvents()}.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One tracked event with the customer user id and currency set when it was tracked. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;
        public final String currencyCode;

        TrackedEvent(String name, Map<String, Object> values, String customerUserId, String currencyCode) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
            this.currencyCode = currencyCode;
        }
    }

    private final List<TrackedEvent> events = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String androidId;
    private boolean debugLog;
    private String currencyCode;
    private String customerUserId;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public synchronized void setAndroidIdData(String id) {
        androidId = id;
    }

    public synchronized void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void startTracking(Application application) {
        started = true;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
        events.add(new TrackedEvent(eventName, values, customerUserId, currencyCode));
    }

    /** Whether startTracking was called (test access). */
    public synchronized boolean isStarted() {
        return started;
    }

    /** The events tracked so far, oldest first (a copy; test access). */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    /** Forgets the tracked events, the settings and the start (test access). */
    public synchronized void reset() {
        events.clear();
        devKey = null;
        conversionListener = null;
        androidId = null;
        debugLog = false;
        currencyCode = null;
        customerUserId = null;
        started = false;
    }
}
