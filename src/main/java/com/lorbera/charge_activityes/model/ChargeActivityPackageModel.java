/*
 * Package terms of an activity: a student count and discount, and a parent count and discount. No
 * field has a setter, so the values come from deserialisation.
 */
package com.lorbera.charge_activityes.model;

import java.io.Serializable;

public class ChargeActivityPackageModel implements Serializable {
    private int student_number;
    private double student_discount;
    private int parent_number;
    private double parent_discount;

    public int getStudent_number() {
        return student_number;
    }

    public double getStudent_discount() {
        return student_discount;
    }

    public int getParent_number() {
        return parent_number;
    }

    public double getParent_discount() {
        return parent_discount;
    }
}
