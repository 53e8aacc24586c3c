/*
 * Receives the Umeng push registration result and only logs it: the device token at info level on
 * success, and the two failure strings at error level on failure. The constructor ignores its
 * application argument.
 */
package app.handlers;

import android.util.Log;

import com.valdalix.truckelves.MyApplication;
import com.umeng.message.IUmengRegisterCallback;

public class PushRegisterCallback implements IUmengRegisterCallback {
    public PushRegisterCallback(MyApplication app) {
    }

    @Override
    public void onSuccess(String deviceToken) {
        Log.i(MyApplication.TAG, "注册成功：deviceToken：-------->  " + deviceToken);
    }

    @Override
    public void onFailure(String s, String s1) {
        Log.e(MyApplication.TAG, "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
    }
}
