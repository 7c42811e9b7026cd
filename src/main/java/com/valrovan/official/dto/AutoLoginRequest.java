package com.valrovan.official.dto;

/**
 * A login with the token of an earlier login (/v4/user/autologin).
 */
public class AutoLoginRequest extends BaseRequest {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
