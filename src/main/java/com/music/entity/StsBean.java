/*
 * Holds temporary object-storage credentials and their expiry time, parsed from the credential
 * reply.
 */
package com.music.entity;

/**
 * 对象存储临时密钥 GET /v1/cos/getSts：{expiredTime, credentials:{tmpSecretId, tmpSecretKey, token}}
 */
public class StsBean {
    private long expiredTime; // 过期时间（秒）
    private CredentialsBean credentials;

    public long getExpiredTime() {
        return expiredTime;
    }

    public CredentialsBean getCredentials() {
        return credentials;
    }

    /**
     * The three values are used together as one temporary credential set, valid until expiredTime.
     */
    public static class CredentialsBean {
        private String tmpSecretId;
        private String tmpSecretKey;
        private String token;

        public String getTmpSecretId() {
            return tmpSecretId;
        }

        public String getTmpSecretKey() {
            return tmpSecretKey;
        }

        public String getToken() {
            return token;
        }
    }
}
