/*
 * One food source entry: a numeric id, a name, text content and an image URL, read through
 * getters.
 */
package com.sx.smartcampus.model;

public class FoodSourceDetailMoudel {
    private int id;
    private String name;
    private String content;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
