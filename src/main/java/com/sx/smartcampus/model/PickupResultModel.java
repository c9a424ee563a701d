/*
 * Carries a single total count, read through getTotal.
 */
package com.sx.smartcampus.model;

public class PickupResultModel {
    private int total;

    public int getTotal() {
        return total;
    }
}
