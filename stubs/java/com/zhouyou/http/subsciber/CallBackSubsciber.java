// Stand-in for the RxEasyHttp library (not served here): passes a request's stream to its
// CallBack (subscribed on the main thread, so onStart runs there too).
package com.zhouyou.http.subsciber;

import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.observers.DisposableObserver;

public class CallBackSubsciber<T> extends DisposableObserver<T> {
    public final CallBack<T> callBack;

    public CallBackSubsciber(CallBack<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onStart() {
        callBack.onStart();
    }

    @Override
    public void onNext(T t) {
        callBack.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        callBack.onError(ApiException.handleException(e));
    }

    @Override
    public void onComplete() {
        callBack.onCompleted();
    }
}
