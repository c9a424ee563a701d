/*
 * The stored account: user ids, token, account number, head image URL, hxPassword, the children,
 * and a push alias and tags. Only the token, account number and image URL have setters; the other
 * fields are filled from outside the class.
 */
package com.lorbera.user.model;

import java.util.List;
import java.util.Set;

public class UserModel {
    private String userId;
    private String realUserId;
    private String token;
    private String accountNo;
    private String imageUrl;
    private String hxPassword;
    /**
     * StudentModel.getStudentById searches this list. It may be null, and that lookup treats null
     * as having no children.
     */
    private List<StudentModel> students;
    private String jpushAlias;
    private Set<String> jpushTags;

    public String getUserId() {
        return userId;
    }

    public String getRealUserId() {
        return realUserId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHxPassword() {
        return hxPassword;
    }

    public List<StudentModel> getStudents() {
        return students;
    }

    public String getJpushAlias() {
        return jpushAlias;
    }

    public Set<String> getJpushTags() {
        return jpushTags;
    }
}
