/*
 * Reply of checkDeposit: an ifPush flag kept as a string, plus an image URL.
 */
package com.lorbera.user.model;

public class DepositModel {
    private String ifPush;
    private String imageUrl;

    public String getIfPush() {
        return ifPush;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
