/*
 * Starts an apk download by binding to DownloadService. Once bound, it passes the bean, the
 * caller's callback and its own connection. The service keeps that connection to unbind itself
 * when the download ends.
 */
package com.music.update_app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.music.update_app.service.DownloadService;

/**
 * 绑定 DownloadService，把下载参数和回调交给它。
 */
public class UpdateAppManager {

    public static void download(Context context, final UpdateAppBean updateApp, final DownloadService.DownloadCallback callback) {
        // 用 Application 的 context 绑定，Activity 关掉后下载照常进行
        Context appContext = context.getApplicationContext();
        // Built from the application context, which must also unbind later, since unbinding needs
        // the context that bound.
        Intent intent = new Intent(appContext, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the download begins only when
        // onServiceConnected fires.
        appContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((DownloadService.DownloadBinder) service).start(updateApp, callback, this);
            }

            // Nothing to release here, since the service unbinds itself after finishing.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
