// Stand-in for the RxEasyHttp library (not served here): the callback of a download. update runs
// after each block written to the file (done true on the last one), onComplete with the saved
// file's path at the end.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }
}
