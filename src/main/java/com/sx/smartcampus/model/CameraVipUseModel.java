/*
 * A nullable day count and an end time kept as text.
 */
package com.sx.smartcampus.model;

public class CameraVipUseModel {
    private Double days;
    private String end_time;

    public Double getDays() {
        return days;
    }

    public String getEnd_time() {
        return end_time;
    }
}
