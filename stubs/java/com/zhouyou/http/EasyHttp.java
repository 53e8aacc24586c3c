// Stand-in for the RxEasyHttp library (not served here): global settings (timeouts, retries, disk
// cache, common headers and parameters) and the GET and download requests, on OkHttp and RxJava.
//
// Setting: the system property http.hostOverride=HOST:PORT sends every request to
// http://HOST:PORT/<original host><original path>?<query>, e.g.
// https://www.mall.example/shoppingMall/json/Discounts -> http://127.0.0.1:8765/www.mall.example/shoppingMall/json/Discounts,
// so that one static file server over stubs/data stands in for all the servers.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;

import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class EasyHttp {
    /** System property naming the HOST:PORT that stands in for every server. */
    public static final String HOST_OVERRIDE = "http.hostOverride";

    private static Application sContext;
    private static volatile EasyHttp singleton;

    public long readTimeOut = 60 * 1000;
    public long writeTimeOut = 60 * 1000;
    public long connectTimeout = 60 * 1000;
    public int retryCount;
    public int retryDelay = 500;
    public int retryIncreaseDelay;
    public CacheMode cacheMode = CacheMode.NO_CACHE;
    /** Seconds a cached copy stays valid; -1 forever. */
    public long cacheTime = -1;
    public SerializableDiskConverter diskConverter = new SerializableDiskConverter();
    public long cacheMaxSize = 50 * 1024 * 1024;
    public int cacheVersion = 1;
    public File cacheDirectory;
    public final HttpHeaders commonHeaders = new HttpHeaders();
    public final HttpParams commonParams = new HttpParams();
    private OkHttpClient okHttpClient;

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        return sContext;
    }

    public static EasyHttp getInstance() {
        if (singleton == null) {
            synchronized (EasyHttp.class) {
                if (singleton == null) {
                    singleton = new EasyHttp();
                }
            }
        }
        return singleton;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    public static void cancelSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public EasyHttp setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        okHttpClient = null;
        return this;
    }

    public EasyHttp setWriteTimeOut(long writeTimeout) {
        this.writeTimeOut = writeTimeout;
        okHttpClient = null;
        return this;
    }

    public EasyHttp setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        okHttpClient = null;
        return this;
    }

    public EasyHttp setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyHttp setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    public EasyHttp setRetryIncreaseDelay(int retryIncreaseDelay) {
        this.retryIncreaseDelay = retryIncreaseDelay;
        return this;
    }

    public EasyHttp setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public EasyHttp setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public EasyHttp setCacheDiskConverter(SerializableDiskConverter converter) {
        this.diskConverter = converter;
        return this;
    }

    public EasyHttp setCacheMaxSize(long maxSize) {
        this.cacheMaxSize = maxSize;
        return this;
    }

    public EasyHttp setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
        return this;
    }

    public EasyHttp addCommonHeaders(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    public EasyHttp addCommonParams(HttpParams params) {
        commonParams.urlParamsMap.putAll(params.urlParamsMap);
        return this;
    }

    /** The disk cache folder: data-cache in the cache folder of the app last given to init. */
    public File getCacheDirectory() {
        return cacheDirectory != null ? cacheDirectory : new File(sContext.getCacheDir(), "data-cache");
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /** The URL a request really goes to: the common parameters added, then the host override. */
    public static HttpUrl requestUrl(String url) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : getInstance().commonParams.urlParamsMap.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        String override = System.getProperty(HOST_OVERRIDE);
        if (override != null && !override.isEmpty()) {
            HttpUrl target = HttpUrl.parse("http://" + override + "/");
            builder.scheme("http").host(target.host()).port(target.port())
                    .encodedPath("/" + parsed.host() + parsed.encodedPath());
        }
        return builder.build();
    }

    /**
     * Runs a GET for url with the common headers; a response other than 2xx fails with an
     * ApiException carrying its status. Disposing the emitter cancels the call.
     */
    public static Response call(String url, ObservableEmitter<?> emitter) throws IOException, ApiException {
        Request.Builder builder = new Request.Builder().url(requestUrl(url));
        for (Map.Entry<String, String> header : getInstance().commonHeaders.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Call call = getInstance().getOkHttpClient().newCall(builder.build());
        emitter.setCancellable(call::cancel);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new ApiException(new IOException("HTTP " + response.code() + " " + response.message()), response.code());
        }
        return response;
    }

    /**
     * Retries source after an I/O failure up to retryCount times, waiting retryDelay ms before the
     * first retry and retryIncreaseDelay ms more before each following one.
     */
    public static <T> Observable<T> retry(Observable<T> source) {
        final EasyHttp http = getInstance();
        final int count = http.retryCount;
        return source.retryWhen(errors -> errors
                .zipWith(Observable.range(1, count + 1), (error, attempt) -> new Object[]{error, attempt})
                .flatMap(pair -> {
                    Throwable error = (Throwable) pair[0];
                    int attempt = (Integer) pair[1];
                    if (attempt > count || !(error instanceof IOException)) {
                        return Observable.error(error);
                    }
                    long delay = http.retryDelay + (long) (attempt - 1) * http.retryIncreaseDelay;
                    return Observable.timer(delay, TimeUnit.MILLISECONDS);
                }));
    }
}
