package com.lorbera.user.model;

/**
 * The last login phone and its head portrait URL, as UserPreferences keeps them.
 */
public class UserPhoneAndHeadModel {
    public String accountNo;
    public String imageUrl;
}
