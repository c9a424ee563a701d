/*
 * Carries one total count, read through its getter; it defaults to 0.
 */
package com.lorbera.news.model;

public class NewsCommentTotalModel {
    private int total;

    public int getTotal() {
        return total;
    }
}
