package com.valrovan.official.dto;

/**
 * Resets a password with a mobile number and its SMS code (/V4/user/forget).
 */
public class ForgotPasswordRequest extends BaseRequest {
    private String mobile;
    private String code;
    private String upass;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUpass(String upass) {
        this.upass = upass;
    }
}
