/*
 * Uploads a local file with a signed HTTP PUT on a new background thread and reports progress and
 * the result to a listener from that thread. Each COSXMLUploadTask holds a state and a run
 * counter, both guarded by the task's own monitor. Pause and cancel abort the in-flight call, and
 * resume starts a new run from the first byte. Any thread whose run is stale, or whose task has
 * left RUNNING, drops its result. Callers set the listener after upload(), so the upload thread
 * waits up to five seconds for it in waitListener.
 */
package com.music.xxzy.qcloud;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.music.xxzy.config.MyConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 用临时密钥把文件上传到对象存储（HTTP PUT https://cos.example/<key>）。
 * 上传在后台线程进行，进度和结果在该线程回调给监听器；监听器在 upload() 之后才设置。
 */
public class TransferManagerTest {

    private static final String TAG = "TransferManagerTest";
    private static final String BUCKET_URL = "https://cos.example/";

    /**
     * Allowed moves: RUNNING to PAUSED, PAUSED back to RUNNING, RUNNING or PAUSED to CANCELED, and
     * RUNNING to DONE.
     */
    private static final int RUNNING = 0, PAUSED = 1, CANCELED = 2, DONE = 3;

    private final String secretId;
    private final String secretKey;
    private final String sessionToken;
    /**
     * Volatile because ProgressBody reads it on the upload thread without taking any lock.
     */
    private volatile CosXmlTransferListener listener;
    private volatile COSXMLUploadTask cosxmlUploadTask;

    /** 一次上传 */
    public static class COSXMLUploadTask {
        final String localPath;
        final String cosKey;
        int state = RUNNING;
        int run; // 每次（重新）开始加一，旧线程的结果作废
        /**
         * In-flight request, published in send only after the run and state checks so pause and
         * cancel can abort it; it is null before that point.
         */
        Call call;

        COSXMLUploadTask(String localPath, String cosKey) {
            this.localPath = localPath;
            this.cosKey = cosKey;
        }
    }

    public TransferManagerTest(Context context, String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        // 与 id/key 同时取得的临时令牌
        this.sessionToken = MyConstant.sessionToken;
    }

    /**
     * Starts a new task at once. An earlier task is not stopped; it only stops being the task that
     * getCosxmlUploadTask returns.
     */
    public void upload(String localPath, String cosKey) {
        COSXMLUploadTask task = new COSXMLUploadTask(localPath, cosKey);
        cosxmlUploadTask = task;
        start(task);
    }

    /**
     * Shares the instance monitor with waitListener; notifyAll wakes an upload thread that is
     * waiting for the listener.
     */
    public void setCosXmlTransferListener(CosXmlTransferListener listener) {
        synchronized (this) {
            this.listener = listener;
            notifyAll();
        }
    }

    /** 正在进行（或已暂停）的上传，结束后为 null */
    public COSXMLUploadTask getCosxmlUploadTask() {
        return cosxmlUploadTask;
    }

    /**
     * Aborting the call makes execute in send throw, and finish then sees PAUSED and reports
     * nothing. If the call is not published yet, the check in send stops the thread instead.
     */
    public void pause(COSXMLUploadTask task) {
        synchronized (task) {
            if (task.state == RUNNING) {
                task.state = PAUSED;
                if (task.call != null) {
                    task.call.cancel();
                }
            }
        }
    }

    /** 暂停的上传从头重新开始 */
    public void resume(COSXMLUploadTask task) {
        synchronized (task) {
            if (task.state != PAUSED) {
                return;
            }
            task.state = RUNNING;
        }
        start(task);
    }

    public void cancel(COSXMLUploadTask task) {
        synchronized (task) {
            if (task.state == RUNNING || task.state == PAUSED) {
                task.state = CANCELED;
                if (task.call != null) {
                    task.call.cancel();
                }
            }
        }
        if (cosxmlUploadTask == task) {
            cosxmlUploadTask = null;
        }
    }

    private void start(final COSXMLUploadTask task) {
        final int run;
        synchronized (task) {
            // Incrementing run makes every older thread for this task stale. For example, if run 1
            // is paused and then resumed as run 2, all results from run 1 are dropped.
            run = ++task.run;
            task.call = null;
        }
        new Thread(() -> send(task, run), "cos-upload").start();
    }

    private void send(COSXMLUploadTask task, int run) {
        waitListener(); // 进度也要报给监听器
        try {
            // addPathSegments splits the key on '/' and percent-encodes each segment, so the key
            // a/b c.mp3 becomes the path /a/b%20c.mp3, which is also the path that gets signed.
            HttpUrl url = HttpUrl.get(BUCKET_URL).newBuilder().addPathSegments(task.cosKey).build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "q-ak=" + secretId + "&q-signature=" + sign("put\n" + url.encodedPath()))
                    .header("x-cos-security-token", String.valueOf(sessionToken))
                    .put(new ProgressBody(new File(task.localPath), task, run))
                    .build();
            Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
            // Checked again under the lock because pause, cancel or a restart may have happened
            // while the request was built; in that case the thread ends without any callback.
            synchronized (task) {
                if (task.run != run || task.state != RUNNING) {
                    return;
                }
                task.call = call;
            }
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    // 经过改写后真正到达的地址
                    finish(task, run, true, response.request().url().toString());
                } else {
                    finish(task, run, false, response.code() + " " + (response.body() != null ? response.body().string() : ""));
                }
            }
        } catch (Exception e) {
            finish(task, run, false, String.valueOf(e.getMessage()));
        }
    }

    private void finish(COSXMLUploadTask task, int run, boolean success, String message) {
        synchronized (task) {
            // Only the current run of a still-running task gets past this check, and it moves the
            // task to DONE. Exceptions from signing, from reading the file or from an aborted call
            // are discarded here when the run is stale.
            if (task.run != run || task.state != RUNNING) {
                return; // 已暂停或取消
            }
            task.state = DONE;
        }
        if (cosxmlUploadTask == task) {
            cosxmlUploadTask = null;
        }
        CosXmlTransferListener l = waitListener();
        Log.i(TAG, (success ? "上传成功 " : "上传失败 ") + task.cosKey + " " + message);
        if (l == null) {
            return;
        }
        if (success) {
            l.onSuccess(task.cosKey, message);
        } else {
            l.onFail(message);
        }
    }

    /** 调用方在 upload() 之后才设置监听器，先等它一下 */
    private synchronized CosXmlTransferListener waitListener() {
        // Five-second deadline, checked in 100 ms waits. wait releases the monitor so
        // setCosXmlTransferListener can get in. An interrupt ends the wait early, and the method
        // may then return null.
        long end = System.currentTimeMillis() + 5000;
        while (listener == null && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return listener;
    }

    /**
     * HMAC-SHA1 of the text, keyed with the UTF-8 secret key and returned as lowercase hex: 20
     * bytes give 40 characters.
     */
    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(String.valueOf(secretKey).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** 写出文件时报告进度 */
    private class ProgressBody extends RequestBody {
        private final File file;
        private final COSXMLUploadTask task;
        private final int run;

        ProgressBody(File file, COSXMLUploadTask task, int run) {
            this.file = file;
            this.task = task;
            this.run = run;
        }

        @Override
        public MediaType contentType() {
            return MediaType.get("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long done = 0;
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    sink.write(buf, 0, n);
                    done += n;
                    CosXmlTransferListener l = listener;
                    // Progress stops once the task is paused, canceled or restarted. For example,
                    // a 204800-byte file typically reports 65536, 131072, 196608 and 204800.
                    if (l != null && task.run == run && task.state == RUNNING) {
                        l.onProgress(done, total);
                    }
                }
            }
        }
    }
}
