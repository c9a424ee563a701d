/*
 * Holds a number with its info text; the fields have getters only and no setters.
 */
package com.lorbera.user.model;

public class ActionRewardModel {
    private int number;
    private String info;

    public int getNumber() {
        return number;
    }

    public String getInfo() {
        return info;
    }
}
