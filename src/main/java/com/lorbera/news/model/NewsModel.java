/*
 * One news list entry: id, title, image URL and a nullable like count. The like count is the only
 * field with a setter, so a list can update it after a like change.
 */
package com.lorbera.news.model;

public class NewsModel {
    private String id;
    private String title;
    private String imageUrl;
    private Integer likeCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }
}
