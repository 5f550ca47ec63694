// Stand-in for OkGo 3.x (com.lzy.okgo.callback.Callback): converts the body, then gets the result on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** 在网络线程把应答转成 T */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
