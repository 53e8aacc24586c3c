/*
 * Umeng message handler that leaves message handling and notification building to the base class
 * and adds logging: the raw message for each notification message, and each extra key/value pair
 * before a notification is built. The constructor ignores its application argument.
 */
package app.handlers;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.valdalix.truckelves.MyApplication;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.Map;

public class PushMessageHandler extends UmengMessageHandler {
    public PushMessageHandler(MyApplication context) {
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        super.dealWithNotificationMessage(context, msg);
        Log.i(MyApplication.TAG, new StringBuilder()
                .append("notification receiver:").append(msg.getRaw().toString()).toString());
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        Map<String, String> map = msg.extra;
        // A null extra map is skipped and an empty one logs nothing; either way the notification
        // returned is the base one, unchanged.
        if (map != null) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                Log.e(MyApplication.TAG, "key: " + key + "    value:" + value);
            }
        }
        return super.getNotification(context, msg);
    }
}
