/*
 * Reply of the activity-order calls, parsed by Gson from the reply's data; it is Serializable so
 * ChargeActivityesPaySuccessActivity can carry it in an Intent extra.
 */
package com.lorbera.charge_activityes.model;

import java.io.Serializable;

public class ChargeActivityOrderModel implements Serializable {
    private String order_code;
    private double price;
    /** For the order list (ChargeActivityesOrderActivity): the activity's title and 0 unpaid / 1 paid. */
    private String activity_title;
    private int state;

    public String getOrder_code() {
        return order_code;
    }

    public double getPrice() {
        return price;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public int getState() {
        return state;
    }
}
