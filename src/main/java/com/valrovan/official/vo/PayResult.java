package com.valrovan.official.vo;

/**
 * A paid charge: the amount and the pay channel it was paid through.
 */
public class PayResult {
    private long amount;
    private String payIdentify;

    public PayResult(long amount, String payIdentify) {
        this.amount = amount;
        this.payIdentify = payIdentify;
    }

    public long getAmount() {
        return amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }
}
