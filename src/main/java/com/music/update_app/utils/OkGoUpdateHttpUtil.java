/*
 * Downloads a file with the OkHttpClient held by OkGo and writes it to disk as it streams. The
 * request runs on OkHttp's worker thread, while every FileCallback call is posted to the main
 * looper through the shared handler. Callbacks come in order: onBefore, then progress reports at
 * most once per whole percent, then onError or onResponse.
 */
package com.music.update_app.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.music.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 OkGo 的 OkHttpClient 下载 apk，边下边写文件，回调都切回主线程。
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    private static final String TAG = "OkGoUpdateHttpUtil";

    /**
     * Bound to the main looper, so each posted callback runs on the main thread regardless of the
     * calling thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        // Posted, not called directly, so onBefore also runs on the main thread.
        handler.post(callback::onBefore);
        Request request = new Request.Builder().url(url).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed", e);
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    final String msg = "HTTP " + response.code();
                    // Closed before returning so the connection is released when the body is not
                    // read.
                    response.close();
                    handler.post(() -> callback.onError(msg));
                    return;
                }
                File dir = new File(path);
                // Creates any missing folders; a FileOutputStream opened later overwrites an
                // existing file of the same name.
                dir.mkdirs();
                final File file = new File(dir, fileName);
                ResponseBody body = response.body();
                // Is -1 when the server gives no length, which disables progress reports below.
                final long total = body.contentLength();
                // try-with-resources closes the stream and the file even when a read or write
                // throws.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // 长度未知时不报进度；每变化 1% 报一次
                        if (total > 0) {
                            // With total 2,000,000 and done 20,000, progress is 0.01 and percent
                            // 1, so a report is posted only when percent changes.
                            final float progress = done * 1f / total;
                            int percent = (int) (progress * 100);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                handler.post(() -> callback.onProgress(progress, total));
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "write " + file, e);
                    handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
                    return;
                }
                // Posted only after both streams are closed, so the file is complete when the
                // callback reads it.
                handler.post(() -> callback.onResponse(file));
            }
        });
    }
}
