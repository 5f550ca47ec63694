package com.music.update_app;

import java.io.File;

/**
 * 下载 apk 用的网络接口（只保留 app 用到的下载部分）。
 * 实现类须在主线程回调 FileCallback。
 */
public interface HttpManager {

    /**
     * 把 url 下载到 path/fileName
     */
    void download(String url, String path, String fileName, FileCallback callback);

    interface FileCallback {
        /** progress 为 0~1 */
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
