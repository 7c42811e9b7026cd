/*
 * Carries the network and the version for the update check; both stay null until their setters
 * run.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/check/update.
 */
public class CheckUpdateRequest extends BaseRequest {
    private String network;
    private String version;

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
