// Stand-in for OkGo 3.x (com.lzy.okgo.callback.StringCallback): body as a String.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {

    private static final String TAG = "OkGo";

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }

    @Override
    public void onError(Response<String> response) {
        Log.w(TAG, "request failed, code=" + response.code(), response.getException());
    }
}
