// Stand-in for the RxEasyHttp library (not served here): a GET whose body text reaches
// CallBack.onSuccess as CacheResult<String>, read from or written to the disk cache as its
// CacheMode says. The cache entry is the body under the file named by the MD5 of cacheVersion and
// cacheKey; its age is the file's modification time.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.subsciber.CallBackSubsciber;
import com.zhouyou.http.utils.HttpLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;

/**
 * Builds a GET whose body reaches the callback as CacheResult<String>, fetched on the io scheduler
 * and delivered on the main thread. Only FIRSTCACHE reads the disk cache first, and every mode
 * except NO_CACHE fetches and then writes the body. In this stub ONLYCACHE still goes to the
 * network and FIRSTREMOTE never falls back to the cache. RxEasyHttp instead reads only the cache
 * for ONLYCACHE and serves the cache when a FIRSTREMOTE request fails.
 */
public class GetRequest {
    public final String url;
    public String cacheKey;
    public CacheMode cacheMode;
    /** Seconds; -1 never expires. */
    public long cacheTime;

    public GetRequest(String url) {
        this.url = url;
        this.cacheKey = url;
        this.cacheMode = EasyHttp.getInstance().cacheMode;
        this.cacheTime = EasyHttp.getInstance().cacheTime;
    }

    public GetRequest cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public GetRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public GetRequest cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Disposable execute(CallBack<T> callBack) {
        Observable<CacheResult<String>> request = Observable.create(emitter -> {
            try {
                if (cacheMode == CacheMode.FIRSTCACHE) {
                    String cached = readCache();
                    if (cached != null) {
                        emitter.onNext(new CacheResult<>(true, cached));
                        emitter.onComplete();
                        return;
                    }
                }
                String body;
                try (Response response = EasyHttp.call(url, emitter)) {
                    body = response.body().string();
                }
                if (cacheMode != CacheMode.NO_CACHE) {
                    writeCache(body);
                }
                emitter.onNext(new CacheResult<>(false, body));
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
        return EasyHttp.retry(request)
                .map(result -> (T) result)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CallBackSubsciber<>(callBack));
    }

    public File cacheFile() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest((EasyHttp.getInstance().cacheVersion + "|" + cacheKey).getBytes("UTF-8"));
        return new File(EasyHttp.getInstance().getCacheDirectory(), String.format("%032x", new BigInteger(1, hash)));
    }

    /** The cached body, or null when there is none or it is older than cacheTime. */
    public String readCache() {
        try {
            File file = cacheFile();
            if (!file.isFile()) {
                return null;
            }
            if (cacheTime >= 0 && System.currentTimeMillis() - file.lastModified() > cacheTime * 1000) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                return (String) EasyHttp.getInstance().diskConverter.load(in);
            }
        } catch (Exception e) {
            HttpLog.e("cache read failed: " + e);
            return null;
        }
    }

    /** Stores body, then deletes the oldest entries while the folder is over cacheMaxSize. */
    public void writeCache(String body) {
        try {
            File file = cacheFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                EasyHttp.getInstance().diskConverter.writer(out, body);
            }
            File[] files = file.getParentFile().listFiles();
            long total = 0;
            for (File f : files) {
                total += f.length();
            }
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length && total > EasyHttp.getInstance().cacheMaxSize; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        } catch (Exception e) {
            HttpLog.e("cache write failed: " + e);
        }
    }
}
