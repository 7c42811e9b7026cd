package com.valrovan.sdk.vo;

/**
 * The data of /sdk/app/initialize: access token, the channel login and pay switches, notices,
 * real-name verification, H5 page, update flag and the online-time interval (alive, seconds).
 */
public class InitResult {
    /**
     * There are no setters, so these fields keep their defaults (null, false, 0) unless set
     * directly.
     */
    private String access_token;
    private boolean open_login;
    private boolean open_pay;
    private String login_notice;
    private String pay_notice;
    private String vertify_key;
    private boolean vertify;
    private String h5_url;
    private boolean update;
    /**
     * Seconds, as in the class comment, e.g. 300 means five minutes. It stays 0 when unset.
     */
    private long alive;

    public String getAccessToken() {
        return access_token;
    }

    public boolean isOpenLogin() {
        return open_login;
    }

    public boolean isOpenPay() {
        return open_pay;
    }

    public String getLoginNotice() {
        return login_notice;
    }

    public String getPayNotice() {
        return pay_notice;
    }

    public String getVertifyKey() {
        return vertify_key;
    }

    public boolean isVertify() {
        return vertify;
    }

    public String getH5Url() {
        return h5_url;
    }

    public boolean isUpdate() {
        return update;
    }

    public long getAlive() {
        return alive;
    }
}
