package com.valrovan.official.dto;

/**
 * Asks for an SMS code (/V4/sms/send).
 */
public class SendSmsRequest extends BaseRequest {
    /**
     * Sent as the form fields mobile and type; a null one is left out of the request.
     */
    private String mobile;
    private String type;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(String type) {
        this.type = type;
    }
}
