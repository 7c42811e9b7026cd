package com.valrovan.official.dto;

/**
 * Binds a mobile number (in info) with its SMS code (/v4/user/bind/mobile).
 */
public class BindMobileNoRequest extends BaseRequest {
    private String code;
    private String token;
    private String info;

    public void setCode(String code) {
        this.code = code;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
