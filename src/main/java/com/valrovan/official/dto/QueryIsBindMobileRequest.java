package com.valrovan.official.dto;

/**
 * Whether an account has a mobile number bound (/V4/user/isbind).
 */
public class QueryIsBindMobileRequest extends BaseRequest {
    /**
     * Sent as the form field "account" by BaseRequest.toParams; left null, it is not sent.
     */
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
