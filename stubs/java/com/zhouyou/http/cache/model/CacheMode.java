// Stand-in for the RxEasyHttp library (not served here): how a GET request uses the disk cache.
package com.zhouyou.http.cache.model;

public enum CacheMode {
    /** Always the network; nothing is read from or written to the cache. */
    NO_CACHE,
    /** The cached copy if one is present and younger than the cache time, otherwise the network
     *  (whose answer is then cached). */
    FIRSTCACHE
}
