/*
 * One order returned by ApiDeposit.getListOrder, with field names as the server sends them. Every
 * field except pay_state is a String, including price, so amounts must be parsed before any
 * arithmetic. It is Serializable, so it can be stored or passed whole as a serialized object.
 */
package com.lorbera.user.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    private String id;
    private String type;
    private String name;
    private String price;
    private String order_no;
    private String pic;
    private String pay_type;
    private String pay_time;
    private String status;
    /**
     * A primitive int, so a missing value reads as 0.
     */
    private int pay_state;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPic() {
        return pic;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getStatus() {
        return status;
    }

    public int getPay_state() {
        return pay_state;
    }
}
