package com.valrovan.sdk.vo;

/**
 * App id and key the game passes to valroVanInit; used when the build is not repackaged.
 */
public class AppInfo {
    /**
     * Plain holder. Both fields stay null until set, and nothing here checks them.
     */
    private String appId;
    private String appSeceret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
