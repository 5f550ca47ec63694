// Stand-in for OkGo 3.x (com.lzy.okgo.request.base.Request): self-typed fluent request, sent with okhttp enqueue.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected int retryCount;
    protected HttpHeaders headers = new HttpHeaders();
    protected LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        OkGo okGo = OkGo.getInstance();
        // 公共头先放，请求自己的同名头后放会覆盖
        headers.put(okGo.getCommonHeaders());
        retryCount = okGo.getRetryCount();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** 同名参数后放的覆盖前面的；null 值不放 */
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    /** 子类按方法把 url、参数拼成 okhttp 的请求 */
    protected abstract okhttp3.Request.Builder generateRequest();

    protected okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = generateRequest().tag(tag);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    /** 异步执行；结果在主线程交给 callback，非 2xx 或网络错误走 onError */
    public void execute(final Callback<T> callback) {
        Call call = OkGo.getInstance().getOkHttpClient().newCall(buildRequest());
        call.enqueue(new okhttp3.Callback() {
            private int retried = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retried < retryCount) {
                    retried++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, Response.<T>error(null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, Response.<T>error(response,
                                new IOException("HTTP " + response.code() + " " + response.message())), false);
                        return;
                    }
                    T body = callback.convertResponse(response);
                    deliver(callback, Response.success(body, response), true);
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(response, t), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Only onSuccess or onError is posted, always on the main looper. This stub never calls the
     * callback's onStart or onFinish, which OkGo's real request calls around each execution.
     */
    private static <T> void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
