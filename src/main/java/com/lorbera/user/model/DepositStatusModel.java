/*
 * Reply of getDepositStatus: two notice texts and a total price; the price is a Double, so callers
 * must handle null before unboxing it.
 */
package com.lorbera.user.model;

public class DepositStatusModel {
    private String noticeUp;
    private String noticeDown;
    private Double totalPrice;

    public String getNoticeUp() {
        return noticeUp;
    }

    public String getNoticeDown() {
        return noticeDown;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }
}
