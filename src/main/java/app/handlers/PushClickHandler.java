/*
 * Umeng notification-click handler that logs each click with the context and the message's custom
 * and extra fields. launchApp, openActivity and openUrl run the base behaviour first and then log.
 * dealWithCustomAction only logs, so a custom action does nothing beyond the log line. The
 * constructor ignores its application argument.
 */
package app.handlers;

import android.content.Context;
import android.util.Log;

import com.valdalix.truckelves.MyApplication;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushClickHandler extends UmengNotificationClickHandler {
    public PushClickHandler(MyApplication context) {
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.e(MyApplication.TAG, "dealWithCustomAction" + context
                + "  msg.custom：" + msg.custom + "   msg.extra：" + msg.extra);
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
        Log.e(MyApplication.TAG, "launchApp" + context
                + "  msg.custom：" + msg.custom + "   msg.extra：" + msg.extra);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        super.openActivity(context, msg);
        Log.e(MyApplication.TAG, "openActivity" + context
                + "  msg.custom：" + msg.custom + "   msg.extra：" + msg.extra);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        super.openUrl(context, msg);
        Log.e(MyApplication.TAG, "openUrl" + context
                + "  msg.custom：" + msg.custom + "   msg.extra：" + msg.extra);
    }
}
