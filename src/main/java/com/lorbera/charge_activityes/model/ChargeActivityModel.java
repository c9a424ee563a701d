package com.lorbera.charge_activityes.model;

import java.io.Serializable;

/**
 * One paid activity as the server describes it: its title and package text, and the price per
 * student and per parent, each as a number and as a string. The fields have no setters, so they
 * are filled by deserialisation, with Gson matching the snake_case keys to the field names.
 */
public class ChargeActivityModel implements Serializable {
    private String id;
    private String activity_title;
    private double student_price;
    private String student_priceStr;
    private double parent_price;
    private String parent_priceStr;
    private String package_copy;

    public String getId() {
        return id;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public double getStudent_price() {
        return student_price;
    }

    public String getStudent_priceStr() {
        return student_priceStr;
    }

    public double getParent_price() {
        return parent_price;
    }

    public String getParent_priceStr() {
        return parent_priceStr;
    }

    public String getPackage_copy() {
        return package_copy;
    }
}
