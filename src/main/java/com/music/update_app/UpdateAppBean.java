/*
 * Parameters for one apk download: the file address, the HttpManager that fetches it, and the
 * folder to save into. DownloadService reads all three.
 */
package com.music.update_app;

/**
 * 一次更新下载的参数：apk 地址、下载用的 HttpManager、保存目录。
 */
public class UpdateAppBean {

    /**
     * The last path segment of this address becomes the saved file name.
     */
    private String apkFileUrl;
    private HttpManager httpManager;
    private String targetPath;

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public UpdateAppBean setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained and must be called
     * separately.
     */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
