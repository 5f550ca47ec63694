/*
 * Robolectric shadow for WebView that makes loadUrl and evaluateJavascript throw
 * IllegalStateException unless they run on the main looper. When the check passes, each method
 * delegates to ShadowWebView, so the last URL and script stay readable in tests.
 */
package com.music.xxzy;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * 像手机上的 WebView 一样：在 UI 线程以外调用它的方法就抛异常（Robolectric 自带的 shadow 不查线程）。
 * 用法：@Config(shadows = UiThreadWebView.class)
 */
@Implements(WebView.class)
public class UiThreadWebView extends ShadowWebView {

    private static void checkThread() {
        // Looper.myLooper is null on a thread without a looper, which also differs from the main
        // looper, so such a thread throws as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '"
                    + Thread.currentThread().getName() + "'. All WebView methods must be called on the UI thread.");
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        checkThread();
        // The check runs before super, so an off-thread call records nothing in the shadow.
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        checkThread();
        super.evaluateJavascript(script, callback);
    }
}
