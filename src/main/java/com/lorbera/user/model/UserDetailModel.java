/*
 * A user's profile detail: head image URL, user name, work unit, family address and
 * self-introduction. Each value is read and replaced through its own getter and setter, with no
 * checks on the values. The object is serializable, so it can be written out whole with its five
 * strings.
 */
package com.lorbera.user.model;

import java.io.Serializable;

public class UserDetailModel implements Serializable {
    private String image_url;
    private String username;
    private String work_unit;
    private String family_address;
    private String introduce;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWork_unit() {
        return work_unit;
    }

    public void setWork_unit(String work_unit) {
        this.work_unit = work_unit;
    }

    public String getFamily_address() {
        return family_address;
    }

    public void setFamily_address(String family_address) {
        this.family_address = family_address;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
