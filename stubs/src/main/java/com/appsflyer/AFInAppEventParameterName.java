package com.appsflyer;

/**
 * Stand-in for AppsFlyer's in-app event parameter names (not the real SDK).
 */
public interface AFInAppEventParameterName {
    String PRICE = "af_price";
    String REVENUE = "af_revenue";
}
