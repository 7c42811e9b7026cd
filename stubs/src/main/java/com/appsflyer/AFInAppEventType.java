package com.appsflyer;

/**
 * Stand-in for AppsFlyer's in-app event names (not the real SDK).
 */
public interface AFInAppEventType {
    String LOGIN = "af_login";
    String INITIATED_CHECKOUT = "af_initiated_checkout";
    String PURCHASE = "af_purchase";
}
