/*
 * Holds one news item's id, title, content, like count and if_like flag. likeCount may be null,
 * which the detail screen treats as 0.
 */
package com.lorbera.news.model;

public class NewsDetailModel {
    private String id;
    private String title;
    private String content;
    private Integer likeCount;
    private int if_like;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public int getIf_like() {
        return if_like;
    }
}
