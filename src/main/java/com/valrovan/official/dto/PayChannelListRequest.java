package com.valrovan.official.dto;

/**
 * The pay channels for an amount (/V4/order/payment).
 */
public class PayChannelListRequest extends BaseRequest {
    private String amount;
    private String token;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
