/*
 * A nullable integer pushToday and an image string, each read through a getter.
 */
package com.sx.smartcampus.model;

public class LookmeVipActiveModel {
    private Integer pushToday;
    private String image;

    public Integer getPushToday() {
        return pushToday;
    }

    public String getImage() {
        return image;
    }
}
