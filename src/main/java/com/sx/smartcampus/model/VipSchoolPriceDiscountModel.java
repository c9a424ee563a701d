/*
 * One discount tier of a VIP package: a number, the discounted price and a text that introduces
 * the discount.
 */
package com.sx.smartcampus.model;

public class VipSchoolPriceDiscountModel {
    private int number;
    private double discountPrice;
    private String discountIntroduce;

    public int getNumber() {
        return number;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountIntroduce() {
        return discountIntroduce;
    }
}
