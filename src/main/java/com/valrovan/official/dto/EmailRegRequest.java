package com.valrovan.official.dto;

/**
 * Registration with an email address (/V4/user/register_email).
 */
public class EmailRegRequest extends BaseRequest {
    private String email;
    private String upass;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUpass(String upass) {
        this.upass = upass;
    }
}
