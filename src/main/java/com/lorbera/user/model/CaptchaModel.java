package com.lorbera.user.model;

/**
 * A captcha: key goes back with the typed code to verify; image is what is shown.
 */
public class CaptchaModel {
    private String key;
    private String image;

    public String getKey() {
        return key;
    }

    public String getImage() {
        return image;
    }
}
