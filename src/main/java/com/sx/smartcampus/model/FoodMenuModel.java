/*
 * A month label and menu text; FoodMenuActivity shows the content.
 */
package com.sx.smartcampus.model;

public class FoodMenuModel {
    private String month;
    private String content;

    public String getMonth() {
        return month;
    }

    public String getContent() {
        return content;
    }
}
