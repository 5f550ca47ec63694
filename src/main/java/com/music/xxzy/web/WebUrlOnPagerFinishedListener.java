/*
 * Callback invoked once a web page has finished loading.
 */
package com.music.xxzy.web;

/**
 * 页面加载完成的回调
 */
public interface WebUrlOnPagerFinishedListener {
    void onFinished();
}
