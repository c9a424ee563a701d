/*
 * Holds one time string, read through its getter.
 */
package com.sx.smartcampus.model;

public class BackLookmeDataModel {
    private String time;

    public String getTime() {
        return time;
    }
}
