/*
 * Bound service that runs one apk download and optionally installs the result. The binder's start
 * stores the caller's connection, then hands the bean's address and folder to its HttpManager. It
 * turns that manager's callbacks into DownloadCallback calls, reporting the total size once before
 * the first progress. After an error or a finished download it unbinds through the stored
 * connection and stops itself, installing the apk first if the callback allows.
 */
package com.music.update_app.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.music.update_app.HttpManager;
import com.music.update_app.UpdateAppBean;

import java.io.File;

/**
 * 下载新版 apk 的服务：UpdateAppManager 绑定后通过 DownloadBinder 交来参数和回调，
 * 经 bean 的 HttpManager 下载到 targetPath，结束后解绑并停止自己。
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /**
     * Must equal the authority of a FileProvider declared for this app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.music.xxzy.fileprovider";

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Set by start and cleared by close, so close unbinds at most once per download.
     */
    private ServiceConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        /**
         * @param conn 绑定时用的连接，下载结束后用它解绑
         */
        public void start(UpdateAppBean updateApp, DownloadCallback callback, ServiceConnection conn) {
            // Stored before the download starts, so close can unbind even if the manager fails at
            // once.
            connection = conn;
            startDownload(updateApp, callback);
        }
    }

    private void startDownload(UpdateAppBean updateApp, final DownloadCallback callback) {
        String url = updateApp.getApkFileUrl();
        // For a path ending in /dl/app.apk the name is app.apk; any query string is not part of
        // it.
        String fileName = Uri.parse(url).getLastPathSegment();
        Log.d(TAG, "download " + url + " -> " + updateApp.getTargetPath() + "/" + fileName);
        // HttpManager 在主线程回调
        updateApp.getHttpManager().download(url, updateApp.getTargetPath(), fileName, new HttpManager.FileCallback() {
            // Per-download flag, so setMax fires only on the first progress report of each
            // download.
            private boolean maxSet = false;

            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                if (!maxSet) {
                    maxSet = true;
                    callback.setMax(total);
                }
                callback.onProgress(progress, total);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "download error: " + error);
                callback.onError(error);
                // Unbinds and stops the service after an error, the same as after success.
                close();
            }

            @Override
            public void onResponse(File file) {
                // onFinish 返回 true 表示继续安装；onInstallAppAndAppOnForeground 返回 true 表示调用方自己装
                if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                    installApp(file);
                }
                // Runs whether or not the install started, since the download itself is done.
                close();
            }
        });
    }

    private void installApp(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service; READ_URI lets the installer read
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void close() {
        if (connection != null) {
            // Unbinds through the application context, matching the one UpdateAppManager bound
            // with.
            getApplicationContext().unbindService(connection);
            connection = null;
        }
        // Also stops the service in case it was started, not only bound.
        stopSelf();
    }

    /**
     * 下载过程的回调，都在主线程
     */
    public interface DownloadCallback {
        void onStart();

        /** progress 为 0~1 */
        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** 返回 true 继续安装 */
        boolean onFinish(File file);

        /** 返回 true 表示调用方已处理安装 */
        boolean onInstallAppAndAppOnForeground(File file);

        void onError(String msg);
    }
}
