// Stand-in for OkGo 3.x (com.lzy.okgo): the setup and the GET/POST entry points the app calls.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    /**
     * This is a plain OkHttpClient with okhttp's 10-second default timeouts. OkGo's own default
     * client uses 60 seconds.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode mCacheMode = CacheMode.NO_CACHE;
    private long mCacheTime = -1L;
    private int mRetryCount = 3;
    private HttpHeaders mCommonHeaders = new HttpHeaders();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /** 所有请求都走这个 client */
    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** 本替身不缓存，只记下设置 */
    public OkGo setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        mCacheTime = cacheTime;
        return this;
    }

    /** IOException 时重试的次数 */
    public OkGo setRetryCount(int retryCount) {
        // Any value is stored here. OkGo throws IllegalArgumentException for a negative count.
        mRetryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /** 每个请求都带上的头，请求自己的同名头优先 */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        mCommonHeaders.put(headers);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }
}
