package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdalix.truckelves.SplashActivity;
import com.valdalix.truckelves.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import stubs.truck.TruckModule;
import testsupport.DataServer;
import testsupport.Phone;

/**
 * The start: boots the app under Robolectric as a phone would (MyApplication, the launcher
 * activity, the activities it starts, BleService bound as MainActivity binds it), with the truck
 * module stand-in advertising and the data server on loopback, then runs the commands of the file
 * named by -Dstart.commands (one a line; see the README) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    Application app;
    TruckModule truck;
    ServiceController<BleService> bleService;

    @Test
    public void run() throws Exception {
        DataServer.start();
        app = Phone.ready();
        truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        new TruckModule("GTP-0042", "AA:BB:CC:DD:EE:02", -97).advertise();
        new TruckModule("Speaker-1", "AA:BB:CC:DD:EE:03", -40).advertise();
        open(new Intent(app, SplashActivity.class));
        follow();
        String file = System.getProperty("start.commands", "start/example.txt");
        BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(file)), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            follow();
        }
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
            case "menu": menu(arg); break;
            case "back": current().onBackPressed(); break;
            case "wait": Phone.settle(Long.parseLong(arg)); break;
            case "idle": Phone.idle(Long.parseLong(arg)); break;
            case "drop": truck.linkLost(); break;
            default: System.out.println("! unknown command " + verb + " (show, tap, type, menu, back, wait, idle, drop)");
        }
    }

    /** Starts the activities and services the app asked for, drops finished screens, runs due work. */
    void follow() throws Exception {
        for (int round = 0; round < 20; round++) {
            Phone.settle(200);
            Phone.idle(500);
            boolean changed = false;
            if (bleService == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
                bleService = Robolectric.buildService(BleService.class).create();
                changed = true;
            }
            Intent service;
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
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName c = next.getComponent();
                if (c != null && c.getPackageName().equals(app.getPackageName())) {
                    open(next);
                    changed = true;
                } else {
                    System.out.println("(the phone opens " + next.getAction() + " " + next.getDataString() + ")");
                }
            }
            while (!screens.isEmpty() && current().isFinishing()) {
                System.out.println("(" + current().getClass().getSimpleName() + " closed)");
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.peek().restart().start().resume();
                }
                changed = true;
            }
            if (!changed && round >= 3) {
                return;
            }
        }
    }

    void open(Intent intent) throws Exception {
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("(" + type.getSimpleName() + " opened)");
    }

    Activity current() {
        return screens.peek().get();
    }

    void menu(String title) {
        AppCompatActivity a = (AppCompatActivity) current();
        android.view.Menu m = shadowOf(a).getOptionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) {
            if (m.getItem(i).isVisible() && title.equalsIgnoreCase(String.valueOf(m.getItem(i).getTitle()))) {
                shadowOf(a).clickMenuItem(m.getItem(i).getItemId());
                return;
            }
        }
        System.out.println("! no menu item " + title);
    }

    /** The shown view whose text, hint or id name is the given one (the last drawn, so popups win). */
    View find(String what) {
        View[] found = {null};
        walk(current().getWindow().getDecorView(), v -> {
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
            String hint = v instanceof TextView ? String.valueOf(((TextView) v).getHint()) : null;
            if (what.equalsIgnoreCase(text) || what.equalsIgnoreCase(hint) || what.equals("#" + idName(v))) {
                found[0] = v;
            }
        });
        if (found[0] == null) {
            throw new IllegalArgumentException("nothing shown is called " + what);
        }
        return found[0];
    }

    static void click(View v) {
        View c = v;
        while (c != null && !c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        (c != null && c.isClickable() ? c : v).performClick();
    }

    void show() {
        Activity a = current();
        System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        walk(a.getWindow().getDecorView(), v -> {
            String id = idName(v) == null ? "" : "  #" + idName(v);
            String state = v.isEnabled() ? "" : " (disabled)";
            if (v instanceof CompoundButton) {
                System.out.println("  [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((CompoundButton) v).getText() + state + id);
            } else if (v instanceof EditText) {
                System.out.println("  [" + ((EditText) v).getText() + "_] " + ((EditText) v).getHint() + state + id);
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText() + state + id);
            } else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
                System.out.println("  <" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax() + ">" + state + id);
            }
        });
    }

    interface Visit {
        void on(View v);
    }

    static void walk(View v, Visit visit) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        visit.on(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), visit);
            }
        }
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
