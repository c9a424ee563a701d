package com.lorbera.user.model;

/**
 * Upload authorisation from getAliyunOSSAuthorization: ApiOther.uploadFile sends securityToken
 * and stores the file under dir.
 */
public class AliyunOssAuthModel {
    private String securityToken;
    private String dir;
    private String expiration;

    public String getSecurityToken() {
        return securityToken;
    }

    public String getDir() {
        return dir;
    }

    public String getExpiration() {
        return expiration;
    }
}
