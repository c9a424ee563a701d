/*
 * The in and out times of an attendance record, both as text.
 */
package com.sx.smartcampus.model;

public class HomeAttendanceModel {
    private String inTime;
    private String outTime;

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }
}
