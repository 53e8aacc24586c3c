// Stand-in for the RxEasyHttp library (not served here): the library's log, on android.util.Log.
package com.zhouyou.http.utils;

import android.util.Log;

public class HttpLog {
    public static final String TAG = "EasyHttp";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
