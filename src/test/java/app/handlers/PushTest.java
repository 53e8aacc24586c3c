/*
 * Passes Umeng push messages to the message and click handlers set on the app's PushAgent, then
 * checks the effects through Robolectric: log lines under MyApplication.TAG, the posted
 * notification and any started activity. One notification message is handled and then clicked,
 * which launches SplashActivity. A second message, whose after_open is go_custom, is clicked and
 * only logs its custom field.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valdalix.truckelves.MyApplication;
import com.valdalix.truckelves.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The served Umeng SDK with the handlers MyApplication set on it; the messages come from here. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageAndClickReachTheAppHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent agent = PushAgent.getInstance(app);
        // The single extra key/value pair is what the handler logs as "key: model value:…".
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"notification\","
                + "\"body\":{\"ticker\":\"Truck\",\"title\":\"New firmware\",\"text\":\"Version 2.1 is out\","
                + "\"after_open\":\"go_app\"},\"extra\":{\"model\":\"GTP-7731\"}}"));
        agent.getMessageHandler().handleMessage(app, msg);
        assertTrue(logged("key: model    value:GTP-7731"));
        assertTrue(logged("notification receiver:" + msg.getRaw()));
        // Exactly one notification is shown, and it takes its title from body.title.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New firmware", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // Tapped (the SDK marks a click, as against a dismissal): the default launch, then the log.
        msg.clickOrDismiss = true;
        agent.getNotificationClickHandler().handleMessage(app, msg);
        // getNextStartedActivity removes the intent it returns, so the null check further down
        // sees only what the custom click starts.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(logged("launchApp"));

        // A custom action is only logged.
        UMessage custom = new UMessage(new JSONObject("{\"msg_id\":\"m2\",\"display_type\":\"notification\","
                + "\"body\":{\"ticker\":\"Truck\",\"title\":\"Lights\",\"text\":\"Try mode 2\","
                + "\"after_open\":\"go_custom\",\"custom\":\"open-light\"}}"));
        custom.clickOrDismiss = true;
        agent.getNotificationClickHandler().handleMessage(app, custom);
        // Null: no activity was launched for the go_custom click.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("dealWithCustomAction"));
        assertTrue(logged("msg.custom：open-light"));
    }

    /**
     * True when any log line under MyApplication.TAG contains part. The match is by substring, so
     * spacing and the full-width colon in the expected text must match the handler's output
     * exactly.
     */
    static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyApplication.TAG)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
