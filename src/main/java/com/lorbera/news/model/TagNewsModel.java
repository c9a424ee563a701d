/*
 * A tag's id and name, each read through its getter.
 */
package com.lorbera.news.model;

public class TagNewsModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
