package com.valrovan.official.dto;

/**
 * Registration with an account name (/V4/user/register_account).
 */
public class AccountRegRequest extends BaseRequest {
    private String uname;
    private String upass;

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUpass(String upass) {
        this.upass = upass;
    }
}
