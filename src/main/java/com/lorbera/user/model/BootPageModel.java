/*
 * Pairs an image URL with a jump URL, both exposed as read-only strings.
 */
package com.lorbera.user.model;

public class BootPageModel {
    private String imageUrl;
    private String jumpUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
