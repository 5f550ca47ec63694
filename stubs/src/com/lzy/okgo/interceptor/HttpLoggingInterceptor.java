// Stand-in for OkGo 3.x (com.lzy.okgo.interceptor.HttpLoggingInterceptor): logs requests and responses with android.util.Log.
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /**
         * The library also has BASIC and HEADERS levels between these two. This stub keeps only
         * these two, so logging is either off or complete with headers and text bodies.
         */
        NONE,       // 不打印
        BODY        // 加上文本的 body
    }

    private final String tag;
    private volatile Level printLevel = Level.NONE;
    private int priority = Log.DEBUG;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    /** java.util.logging 的级别换成 Log 的优先级 */
    public void setColorLevel(java.util.logging.Level level) {
        // The library hands this level to a java.util.logging Logger, but this stub maps it onto a
        // Log priority. For example, WARNING becomes Log.WARN, and FINE falls through to
        // Log.DEBUG.
        int value = level.intValue();
        if (value >= java.util.logging.Level.SEVERE.intValue()) {
            priority = Log.ERROR;
        } else if (value >= java.util.logging.Level.WARNING.intValue()) {
            priority = Log.WARN;
        } else if (value >= java.util.logging.Level.INFO.intValue()) {
            priority = Log.INFO;
        } else {
            priority = Log.DEBUG;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = level == Level.BODY;

        log("--> " + request.method() + ' ' + request.url());
        if (logBody) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        if (logBody && requestBody != null) {
            if (isPlaintext(requestBody.contentType())) {
                // 只读文本类的 body，上传文件的 body 不会被读两次
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                log("\tbody:" + buffer.readString(charset(requestBody.contentType())));
            } else {
                log("\tbody: maybe [binary body], omitted!");
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url()
                + " (" + tookMs + "ms)");
        if (logBody) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null) {
            if (isPlaintext(responseBody.contentType())) {
                // peekBody 复制一份，原来的 body 留给调用方
                ResponseBody peek = response.peekBody(Long.MAX_VALUE);
                log("\tbody:" + peek.string());
            } else {
                log("\tbody: maybe [binary body], omitted!");
            }
        }
        log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            log("\t" + headers.name(i) + ": " + headers.value(i));
        }
    }

    private void log(String message) {
        Log.println(priority, tag, message);
    }

    private static Charset charset(MediaType contentType) {
        Charset charset = contentType == null ? null : contentType.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }

    private static boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if ("text".equals(mediaType.type())) {
            return true;
        }
        String subtype = mediaType.subtype().toLowerCase();
        return subtype.contains("x-www-form-urlencoded") || subtype.contains("json")
                || subtype.contains("xml") || subtype.contains("html");
    }
}
