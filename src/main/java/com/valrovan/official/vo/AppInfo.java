package com.valrovan.official.vo;

/**
 * What the game gives the official SDK at init: app id and key (as the fusion layer's AppInfo),
 * version, the host key into HostList.HOSTS and the forced language ("" follows the system).
 */
public class AppInfo extends com.valrovan.sdk.vo.AppInfo {
    private String adVer;
    /**
     * This is a key into HostList.HOSTS; Api copies it to ValroVanContext.host at init.
     */
    private String host;
    private String language;

    public String getAdVer() {
        return adVer;
    }

    public void setAdVer(String adVer) {
        this.adVer = adVer;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
