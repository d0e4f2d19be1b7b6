/*
 * Holds a payment's identifier and amount, set through two setters.
 */
package com.valrovan.sdk.vo;

public class PayResult {

    private String payIdentify;
    private long amount;

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
