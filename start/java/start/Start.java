/*
 * Reads a script of commands and plays it against the booted app. Lines before the first app
 * command change the phone or the modules; the first other command launches the splash activity.
 * After every command, follow runs the loopers, starts the services and activities the app asked
 * for, and answers permission requests. It also keeps system screens open until they return and
 * closes finished screens. The screens deque stands for the back stack: its head is the screen
 * every command acts on. A command that throws a runtime error is printed and the script goes on.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.contrarywind.view.WheelView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valdalix.truckelves.SplashActivity;
import com.valdalix.truckelves.service.BleService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDrawable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.truck.TruckModule;
import testsupport.DataServer;
import testsupport.Phone;

/**
 * The start: boots the app under Robolectric as a phone would (MyApplication, the launcher
 * activity, the activities it starts, BleService bound as MainActivity binds it), with the truck
 * module stand-ins advertising and the data server on loopback, then runs the commands of the file
 * named by -Dstart.commands (one a line; see the README) and prints what the screen shows. Phone
 * and truck commands at the top of the file take effect before the app is launched.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Activity controllers with the front screen at the head; push, peek and pop all work on that
     * end.
     */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    Application app;
    /** The truck modules in reach: the first is "the truck" when none is linked. */
    List<TruckModule> trucks;
    /**
     * Built once, when the app first binds a service or starts BleService, and reused for every
     * later start command.
     */
    ServiceController<BleService> bleService;
    /**
     * False until the first app command or the end of the script; follow runs only after it is
     * set.
     */
    boolean launched;
    /** The app's permission requests are answered no. */
    boolean denying;
    /** Permission requests already answered. */
    final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** System screens the app opened for a result (Bluetooth-enable request, location settings), by action. */
    final Map<String, Object[]> systemScreens = new HashMap<>();
    /**
     * The last message pushed, kept so that open can tap the notification it produced.
     */
    UMessage lastPush;
    /** Notifications printed, by tag and id. */
    final Set<String> notificationsSeen = new HashSet<>();

    @Test
    public void run() throws Exception {
        // The server starts first, so its host override property is set before the app makes any
        // request.
        DataServer.start();
        app = Phone.ready();
        // The modules advertise with different signal strengths; the first is the one truck falls
        // back to last.
        trucks = Arrays.asList(new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55),
                new TruckModule("GTP-5208", "AA:BB:CC:DD:EE:04", -72),
                new TruckModule("GTP-0042", "AA:BB:CC:DD:EE:02", -97),
                new TruckModule("Speaker-1", "AA:BB:CC:DD:EE:03", -40));
        for (TruckModule t : trucks) {
            t.advertise();
        }
        // The script path comes from the start.commands system property, with the example file as
        // the default.
        String file = System.getProperty("start.commands", "start/example.txt");
        BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(file)), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The first word is the verb; whatever follows the first space, possibly nothing, is
            // the argument.
            String verb = line.split(" ", 2)[0];
            // Only phone and module switches may run before the launch; any other verb launches
            // the app first.
            if (!launched && !Arrays.asList("bluetooth", "location", "deny", "off", "on").contains(verb)) {
                launch();
            }
            System.out.println("> " + line);
            try {
                command(verb, line.contains(" ") ? line.split(" ", 2)[1] : "");
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            if (launched) {
                // After each command the app gets time to react: screens and services start and
                // finished ones close.
                follow();
            }
        }
        if (!launched) {
            // A script of only phone and module lines, or an empty one, still ends with the app
            // launched.
            launch();
        }
    }

    /** The owner taps the app's icon. */
    void launch() throws Exception {
        launched = true;
        // The launcher action and category make this start look like a tap on the app's icon.
        open(new Intent(app, SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        follow();
    }

    void command(String verb, String arg) throws Exception {
        switch (verb) {
            case "show": show(); break;
            case "tap": click(find(arg)); break;
            case "type": { // type <field hint, text or id>=<text>
                String[] p = arg.split("=", 2);
                ((EditText) find(p[0])).setText(p[1]);
                break;
            }
            case "drag": { // drag <text, hint or #id> <dx> <dy>
                String[] p = arg.split(" ");
                if (p.length < 3) {
                    throw new IllegalArgumentException("drag <view> <dx> <dy>");
                }
                // The view name may contain spaces, so it is everything before the last two words:
                // the argument "Volume bar 30 0" loses "30", "0" and two spaces, leaving "Volume
                // bar".
                String what = arg.substring(0, arg.length() - p[p.length - 1].length() - p[p.length - 2].length() - 2);
                drag(find(what), Float.parseFloat(p[p.length - 2]), Float.parseFloat(p[p.length - 1]));
                break;
            }
            case "menu": menu(arg); break;
            case "back":
                if (!systemScreens.isEmpty()) {
                    // the system screen in front goes back to the app
                    returnTo(systemScreens.keySet().iterator().next(), Activity.RESULT_CANCELED);
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait": Phone.settle(Long.parseLong(arg)); break;
            case "idle": Phone.idle(Long.parseLong(arg)); break;
            // drop, off and on take an optional module name; truck chooses a module when it is
            // empty.
            case "drop": truck(arg).linkLost(); break;
            case "off": truck(arg).switchOff(); break;
            case "on": truck(arg).switchOn(); break;
            case "bluetooth": bluetooth(onOff(arg)); break;
            case "location": location(onOff(arg)); break;
            case "deny":
                denying = true;
                // Revokes the permissions in the shadow and makes answerPermissions deny later
                // requests.
                shadowOf(app).denyPermissions(Phone.PERMISSIONS);
                break;
            case "push": push(arg); break;
            case "open": // the last notification tapped
                if (lastPush == null) {
                    throw new IllegalStateException("no notification to open");
                }
                // The message is marked as clicked before the click handler gets it.
                lastPush.clickOrDismiss = true;
                PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, lastPush);
                break;
            default: System.out.println("! unknown command " + verb + " (show, tap, type, drag, menu, back, wait, idle,"
                    + " drop, off, on, bluetooth, location, deny, push, open)");
        }
    }

    static boolean onOff(String arg) {
        // Anything but exactly "on" or "off" throws, and the run loop prints the error.
        if (!arg.equals("on") && !arg.equals("off")) {
            throw new IllegalArgumentException("on or off, not " + arg);
        }
        return arg.equals("on");
    }

    /** The named truck module, else the one the phone is linked to, else one switched off, else the first. */
    TruckModule truck(String name) {
        for (TruckModule t : trucks) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        // A name that matches no module throws instead of falling back; the fallbacks apply only
        // to an empty name.
        if (!name.isEmpty()) {
            throw new IllegalArgumentException("no truck module " + name);
        }
        for (TruckModule t : trucks) {
            if (t.gatt != null) {
                return t;
            }
        }
        for (TruckModule t : trucks) {
            if (t.off) {
                return t;
            }
        }
        return trucks.get(0);
    }

    /** The phone's Bluetooth switch: links drop when it goes off; its broadcasts; a pending enable request returns. */
    void bluetooth(boolean on) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every module loses its link before the state broadcasts, so the app sees the disconnects
        // before the adapter reports off.
        if (!on) {
            for (TruckModule t : trucks) {
                t.linkLost();
            }
        }
        int from = adapter.getState();
        // Two broadcasts, each with the state before it: turning on from off sends TURNING_ON with
        // previous OFF, then ON with previous TURNING_ON.
        stateChanged(on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF, from);
        // The adapter switches between the two broadcasts, so a receiver of the final one reads
        // the new state.
        shadowOf(adapter).setEnabled(on);
        stateChanged(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF,
                on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
        if (on) {
            // Turning Bluetooth on completes a pending enable request with RESULT_OK; without one,
            // returnTo does nothing.
            returnTo(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_OK);
        }
    }

    void stateChanged(int state, int previous) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
        // Runs the receivers' main-thread work before the next broadcast is sent.
        Phone.idle(10);
    }

    /** The phone's location switch (the shadow broadcasts the change); the location settings screen returns. */
    void location(boolean on) throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
        Phone.idle(10);
        if (on) {
            // Only turning location on closes the settings screen, which hands back
            // RESULT_CANCELED.
            returnTo(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Activity.RESULT_CANCELED);
        }
    }

    /** The system screen the app opened for this action closes, handing the result back. */
    void returnTo(String action, int result) {
        Object[] screen = systemScreens.remove(action);
        // Skipped when the activity that asked has been destroyed; the entry is removed either
        // way.
        if (screen != null && !((Activity) screen[0]).isDestroyed()) {
            System.out.println("(the phone returns to the app from " + action + ")");
            // Hands the original request intent back to that activity's onActivityResult with the
            // given result code.
            shadowOf((Activity) screen[0]).receiveResult((Intent) screen[1], result, null);
        }
    }

    /** A notification message, as the push service delivers it to the handler the app set. */
    void push(String title) throws Exception {
        JSONObject body = new JSONObject().put("ticker", title).put("title", title).put("text", title)
                .put("after_open", "go_app");
        // The id includes the uptime, so each push gets its own message id.
        lastPush = new UMessage(new JSONObject().put("msg_id", "start-" + SystemClock.uptimeMillis())
                .put("display_type", "notification").put("body", body));
        // The message goes to the handler the app installed on the push agent.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, lastPush);
    }

    /** A finger put down on the view's centre, moved by dx, dy (dp) in small steps and lifted, through the window. */
    void drag(View v, float dx, float dy) {
        // The view is first scrolled into the visible area, so its window position is where a
        // finger could reach it.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Phone.idle(100);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // dx and dy are in dp and are multiplied by the density: 30 dp at density 2 moves 60 px.
        float density = v.getResources().getDisplayMetrics().density;
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Twenty moves 16 ms apart split the distance evenly; move i is at i/20 of it, so move 10
        // of a 60 px drag is at 30 px.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            Phone.idle(16);
            touch(down, MotionEvent.ACTION_MOVE, x + dx * density * i / steps, y + dy * density * i / steps);
        }
        Phone.idle(16);
        // The lift happens at the full distance, so the last move and the lift share the same
        // point.
        touch(down, MotionEvent.ACTION_UP, x + dx * density, y + dy * density);
    }

    void touch(long down, int action, float x, float y) {
        // Every event of a gesture carries the same down time and the current uptime as its event
        // time.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatching through the activity lets the window route the event to the view under the
        // point.
        current().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Starts the activities and services the app asked for, drops finished screens, runs due work. */
    void follow() throws Exception {
        // At most 20 rounds; each lets background work run for 200 ms, then runs 500 ms of
        // main-looper time.
        for (int round = 0; round < 20; round++) {
            Phone.settle(200);
            Phone.idle(500);
            boolean changed = false;
            // A bound connection means a screen bound BleService; the service is created here
            // without a start command.
            if (bleService == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
                bleService = Robolectric.buildService(BleService.class).create();
                changed = true;
            }
            Intent service;
            // Drains every started service: BleService reuses its one controller, and any other
            // service is built anew each time.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() != null && service.getComponent().getClassName().equals(BleService.class.getName())) {
                    if (bleService == null) {
                        bleService = Robolectric.buildService(BleService.class, service).create();
                    }
                    bleService.withIntent(service).startCommand(0, 1);
                } else if (service.getComponent() != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                            .create().startCommand(0, 1);
                }
                changed = true;
            }
            for (ActivityController<? extends Activity> screen : screens) {
                // Each open screen's last permission request is answered once.
                changed |= answerPermissions(screen.get());
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName c = next.getComponent();
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    continue; // the permission dialog: answerPermissions
                } else if (next.hasCategory(Intent.CATEGORY_LAUNCHER) && !screens.isEmpty()) {
                    System.out.println("(the app comes to the front)");
                } else if (c != null && c.getPackageName().equals(app.getPackageName())) {
                    open(next);
                    changed = true;
                } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())
                        || Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction())) {
                    // stays open until the switch is turned on (or back)
                    systemScreens.put(next.getAction(), new Object[]{current(), next});
                    System.out.println("(the phone opens " + next.getAction() + ")");
                } else {
                    // Any other outside intent is only printed.
                    System.out.println("(the phone opens " + next.getAction() + " " + next.getDataString() + ")");
                }
            }
            for (StatusBarNotification shown : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                // The tag and id form one key, so each notification prints once even while it
                // stays active.
                if (notificationsSeen.add(shown.getTag() + "#" + shown.getId())) {
                    System.out.println("(notification: " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                            + ": " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
                }
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                // A finishing screen below the front is destroyed directly; it was already stopped
                // when covered.
                if (screen != screens.peek() && screen.get().isFinishing()) {
                    System.out.println("(" + screen.get().getClass().getSimpleName() + " closed)");
                    screens.remove(screen);
                    screen.destroy();
                    changed = true;
                }
            }
            // Finished front screens are popped one after another, each time restarting and
            // resuming the screen beneath.
            while (!screens.isEmpty() && current().isFinishing()) {
                System.out.println("(" + current().getClass().getSimpleName() + " closed)");
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.peek().restart().start().resume();
                }
                changed = true;
            }
            // Returns once a round after the fourth changes nothing; the first four rounds always
            // run, so late work gets its turn.
            if (!changed && round >= 3) {
                return;
            }
        }
    }

    /** Answers the activity's last permission request: yes, or no after `deny`. */
    boolean answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The identity set holds the exact request objects, so one request is answered only once.
        if (request == null || !answered.add(request)) {
            return false;
        }
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, denying ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        if (!denying) {
            // The app is granted the permissions too, so its later permission checks also pass.
            shadowOf(app).grantPermissions(asked);
        }
        System.out.println("(the phone asks for " + String.join(", ", asked) + ": " + (denying ? "denied" : "allowed") + ")");
        // Calls the activity's callback directly, with the request's code and one result for each
        // permission asked.
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        return true;
    }

    void open(Intent intent) throws Exception {
        if (!screens.isEmpty()) {
            // The front screen pauses and stops before the new one is set up over it.
            screens.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new activity through create, start and resume until it is visible.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("(" + type.getSimpleName() + " opened)");
    }

    Activity current() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("no screen of the app is open");
        }
        return screens.peek().get();
    }

    void menu(String title) {
        AppCompatActivity a = (AppCompatActivity) current();
        android.view.Menu m = shadowOf(a).getOptionsMenu();
        // A null menu means the screen has none; only visible items count, and titles are compared
        // ignoring case.
        for (int i = 0; m != null && i < m.size(); i++) {
            if (m.getItem(i).isVisible() && title.equalsIgnoreCase(String.valueOf(m.getItem(i).getTitle()))) {
                shadowOf(a).clickMenuItem(m.getItem(i).getItemId());
                return;
            }
        }
        System.out.println("! no menu item " + title);
    }

    /**
     * The shown view whose text, hint or id name is the given one (the last drawn, so popups win);
     * "name[n]" is the n-th of that name in the order show lists them.
     */
    View find(String what) {
        // "OK[2]" picks the second view named OK, counting from 1; without brackets the last match
        // is taken.
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.*)\\[(\\d+)]").matcher(what);
        String name = nth.matches() ? nth.group(1) : what;
        List<View> found = new ArrayList<>();
        walk(current().getWindow().getDecorView(), v -> {
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
            String hint = v instanceof TextView ? String.valueOf(((TextView) v).getHint()) : null;
            // A view matches by its text or hint, ignoring case, or by "#" followed by its exact
            // id name.
            if (name.equalsIgnoreCase(text) || name.equalsIgnoreCase(hint) || name.equals("#" + idName(v))) {
                found.add(v);
            }
        });
        // Without an index the last match is taken, which is the one drawn last in walk order.
        int index = nth.matches() ? Integer.parseInt(nth.group(2)) - 1 : found.size() - 1;
        if (index < 0 || index >= found.size()) {
            throw new IllegalArgumentException("nothing shown is called " + what);
        }
        return found.get(index);
    }

    static void click(View v) {
        View c = v;
        // Climbs to the nearest clickable ancestor, so a tap on a label reaches the clickable row
        // that holds it.
        while (c != null && !c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        // If no ancestor is clickable, the named view itself receives the click.
        View target = c != null && c.isClickable() ? c : v;
        if (!target.isEnabled()) {
            throw new IllegalStateException("it is disabled: the tap does nothing");
        }
        target.performClick();
    }

    void show() {
        Activity a = current();
        System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        walk(a.getWindow().getDecorView(), v -> {
            String id = idName(v) == null ? "" : "  #" + idName(v);
            String state = v.isEnabled() ? "" : " (disabled)";
            String picture = v instanceof ImageView ? picture(((ImageView) v).getDrawable()) : null;
            // CompoundButton and EditText are also TextViews, so they must be checked before the
            // plain TextView case.
            if (v instanceof CompoundButton) {
                System.out.println("  [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((CompoundButton) v).getText() + state + id);
            } else if (v instanceof EditText) {
                System.out.println("  [" + ((EditText) v).getText() + "_] " + ((EditText) v).getHint() + state + id);
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText() + state + id);
            } else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
                System.out.println("  <" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax() + ">" + state + id);
            } else if (v instanceof WheelView && ((WheelView) v).getAdapter() != null && ((WheelView) v).getAdapter().getItemsCount() > 0) {
                WheelView wheel = (WheelView) v;
                // The wheel's label is appended right after the current item's text.
                System.out.println("  (wheel) " + wheel.getAdapter().getItem(wheel.getCurrentItem()) + wheel.label + state + id);
            } else if (picture != null) {
                System.out.println("  (picture " + picture + ")" + state + id);
            }
        });
    }

    /** A picture's resource name, or the size of a bitmap from elsewhere (a download); null for other drawings. */
    static String picture(Drawable d) {
        // getCreatedFromResId gives 0 for a drawable not made from a resource; a bitmap then
        // prints as width x height.
        int res = d == null ? 0 : ((ShadowDrawable) Shadow.extract(d)).getCreatedFromResId();
        if (res > 0) {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
        }
        return d instanceof BitmapDrawable ? d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() : null;
    }

    interface Visit {
        void on(View v);
    }

    static void walk(View v, Visit visit) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Visits the parent before its children, by child index, so a later-drawn view comes later
        // in the order.
        visit.on(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), visit);
            }
        }
    }

    static String idName(View v) {
        try {
            // ids set in code (no package byte) name no resource
            return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // The lookup throws for an id with a package byte but no resource entry; such views
            // count as unnamed.
            return null;
        }
    }
}
