// Stand-in for the RxEasyHttp library (not served here): what a GET request hands to
// CallBack.onSuccess; data is the response body text.
package com.zhouyou.http.cache.model;

import java.io.Serializable;

public class CacheResult<T> implements Serializable {
    public boolean isFromCache;
    public T data;

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }

    @Override
    public String toString() {
        return "CacheResult{isFromCache=" + isFromCache + ", data=" + data + '}';
    }
}
