package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's 4.x conversion listener (not the real SDK). The stand-in has no
 * attribution server, so it never calls it.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
