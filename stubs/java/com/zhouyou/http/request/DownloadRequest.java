// Stand-in for the RxEasyHttp library (not served here): a download that streams the response body
// into savePath/saveName, reporting progress to DownloadProgressCallBack.update after each block
// and the file's path to onComplete. Downloads never use the cache.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    public final String url;
    public String saveName;
    public String savePath;
    public CacheMode cacheMode = CacheMode.NO_CACHE;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** Items of the stream: long[]{bytesRead, contentLength, done ? 1 : 0}, then the path. */
    public <T> Disposable execute(final DownloadProgressCallBack<T> callBack) {
        Observable<Object> request = Observable.create(emitter -> {
            try {
                File dir = new File(savePath);
                dir.mkdirs();
                File file = new File(dir, saveName);
                try (Response response = EasyHttp.call(url, emitter)) {
                    ResponseBody body = response.body();
                    long contentLength = body.contentLength();
                    long bytesRead = 0;
                    boolean done = false;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            bytesRead += n;
                            done = bytesRead == contentLength;
                            emitter.onNext(new long[]{bytesRead, contentLength, done ? 1 : 0});
                        }
                    }
                    if (!done) {
                        // Unknown length (or an empty body): the last report gives the size read.
                        emitter.onNext(new long[]{bytesRead, bytesRead, 1});
                    }
                }
                emitter.onNext(file.getAbsolutePath());
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
        return EasyHttp.retry(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    protected void onStart() {
                        callBack.onStart();
                    }

                    @Override
                    public void onNext(Object o) {
                        if (o instanceof String) {
                            callBack.onComplete((String) o);
                        } else {
                            long[] progress = (long[]) o;
                            callBack.update(progress[0], progress[1], progress[2] == 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onError(ApiException.handleException(e));
                    }

                    @Override
                    public void onComplete() {
                        callBack.onCompleted();
                    }
                });
    }
}
