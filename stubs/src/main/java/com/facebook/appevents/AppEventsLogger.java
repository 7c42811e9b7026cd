package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app events logger (not the real SDK): events are kept in memory,
 * not sent, and a test reads them with {@link #getLoggedEvents()}. Each event is a Bundle holding the
 * logged parameters plus "_eventName" and, when given, "_valueToSum" (a double), as the real SDK
 * names them; a purchase is "fb_mobile_purchase" with "_valueToSum" and "fb_currency".
 */
public class AppEventsLogger {
    private static final List<Bundle> EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * The context is unused here; the real SDK ties the logger to that context's application.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        if (valueToSum != null) {
            event.putDouble("_valueToSum", valueToSum);
        }
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** The events logged so far, oldest first (a copy). */
    public static List<Bundle> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
