package com.lorbera.framework.model;

import java.io.Serializable;

/** One banner of the home tab: its image URL. */
public class BannerModel implements Serializable {
    private String bannerUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }
}
