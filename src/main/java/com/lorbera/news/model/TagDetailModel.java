/*
 * A tag with its id and name, plus one page of its news entries and their total count across
 * pages.
 */
package com.lorbera.news.model;

import java.util.List;

public class TagDetailModel {
    private String id;
    private String name;
    private List<NewsModel> datas;
    private int total;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<NewsModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
