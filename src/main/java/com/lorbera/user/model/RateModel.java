/*
 * Holds a title, description and time for one rate entry; with no setters, the fields stay null
 * unless they are filled from outside.
 */
package com.lorbera.user.model;

public class RateModel {
    private String title;
    private String desc;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }
}
