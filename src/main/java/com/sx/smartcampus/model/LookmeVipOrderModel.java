/*
 * A VIP order's number and price; toPayActivity passes both to payment.
 */
package com.sx.smartcampus.model;

public class LookmeVipOrderModel {
    private String orderNumber;
    private double price;

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getPrice() {
        return price;
    }
}
