package com.valrovan.official.dto;

/**
 * A login with account and password (/v4/user/login).
 */
public class LoginRequest extends BaseRequest {
    private String uname;
    private String upass;

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUpass(String upass) {
        this.upass = upass;
    }
}
