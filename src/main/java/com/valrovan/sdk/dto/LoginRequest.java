/*
 * Carries the login info, the login channel, the network, two version strings and an extra field;
 * all six are Strings and stay null until set.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/user/login.
 */
public class LoginRequest extends BaseRequest {
    private String info;
    private String login_channel;
    private String network;
    private String version;
    /**
     * Separate from version; setting one does not fill the other.
     */
    private String ver;
    private String other;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLogin_channel(String login_channel) {
        this.login_channel = login_channel;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
