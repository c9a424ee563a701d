/*
 * Carries one id string, read through its getter.
 */
package com.lorbera.news.model;

public class InsertModel {
    private String id;

    public String getId() {
        return id;
    }
}
