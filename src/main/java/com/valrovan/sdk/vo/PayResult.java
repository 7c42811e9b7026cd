/*
 * Carries a completed charge's amount as a long and its payment identifier as a string. Both are
 * set by the code that reports the charge and read by the listener.
 */
package com.valrovan.sdk.vo;

/**
 * Result of a successful charge, given to OnChargeListener.onSuccess.
 */
public class PayResult {
    private long amount;
    private String payIdentify;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }
}
