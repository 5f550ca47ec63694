/*
 * Holds the version-check reply: a success flag and a DataBean with the published version string
 * and the apk download address.
 */
package com.music.entity;

/**
 * 版本更新信息 GET /v1/basearea/getVersion：{success, data:{version, url}}
 */
public class ApkInfoBean {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Stays null when the reply has no data object, so check it before reading the version or url.
     */
    public static class DataBean {
        private String version;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
