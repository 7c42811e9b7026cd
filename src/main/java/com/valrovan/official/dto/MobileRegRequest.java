package com.valrovan.official.dto;

/**
 * Registration with a mobile number and its SMS code (/V4/user/register_mobile).
 */
public class MobileRegRequest extends BaseRequest {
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
