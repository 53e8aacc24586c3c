// Stand-in for the RxEasyHttp library (not served here): a request's callback. Every method runs
// on the Android main thread: onStart when the request is started, onSuccess with the result,
// then onCompleted; or onError instead of onSuccess and onCompleted.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
