/*
 * One deposit item of a student: id, price, type name, description, background image URL and a
 * payment state.
 */
package com.lorbera.user.model;

public class StudentDepositModel {
    /**
     * The state codes that getState() is compared with: not paid, paid, refund applied for, and
     * refunded.
     */
    public static final int STATE_NOT_PAY = 0;
    public static final int STATE_ALREADY_PAY = 1;
    public static final int STATE_APPLY_FOR_REFUND = 2;
    public static final int STATE_ALREADY_REFUND = 3;

    private String id;
    private double price;
    /**
     * This is an Integer, so it is null when never set, and unboxing it for a comparison with the
     * STATE_ constants would then throw.
     */
    private Integer state;
    private String type_name;
    private String description;
    private String bgUrl;

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public Integer getState() {
        return state;
    }

    public String getType_name() {
        return type_name;
    }

    public String getDescription() {
        return description;
    }

    public String getBgUrl() {
        return bgUrl;
    }
}
