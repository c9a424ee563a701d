/*
 * One page of news entries plus the server's total count across pages.
 */
package com.lorbera.news.model;

import java.util.List;

public class NewsTotalModel {
    private List<NewsModel> datas;
    private int total;

    public List<NewsModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
