/*
 * Reply of placeOrderDeposit and PlaceOrderSupply: the order number and a boxed price, which is
 * null when absent.
 */
package com.lorbera.user.model;

public class DepositOrderModel {
    private String orderNumber;
    private Double price;

    public String getOrderNumber() {
        return orderNumber;
    }

    public Double getPrice() {
        return price;
    }
}
