package com.lorbera.user.model;

/**
 * Upload authorisation from getAliyunOSSAuthorization: ApiOther.uploadFile sends securityToken
 * and stores the file under dir.
 */
public class AliyunOssAuthModel {
    private String securityToken;
    private String dir;

    public String getSecurityToken() {
        return securityToken;
    }

    public String getDir() {
        return dir;
    }
}
