/*
 * Exercises the scan screen and BleService against stub truck modules. It covers listing and
 * filtering advertised modules, connecting from a tapped row, the scan menu, and reconnecting
 * after a lost link. Every BleEvent posted during a test goes into states, and last() reads the
 * latest one. start() creates the service; with no saved module the service starts
 * ScanBleActivity, which openScan builds from that started intent. tearDown destroys the service
 * in every case, so each test has to call start().
 */
package com.valdalix.truckelves.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import connection.BleCommandEvent;
import event.BleEvent;
import message.ActiveConnectEvent;
import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScanBleActivityTest {
    Application app;
    ServiceController<BleService> service;
    ActivityController<ScanBleActivity> ui;
    ScanBleActivity screen;
    TruckModule truck;
    final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        app = Phone.ready();
        // With no current activity for ToastUtils, toasts end up in ShadowToast, where the
        // reconnect test reads the latest one.
        ToastUtils.currentActivity = null;
        truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        // observeForever records without a lifecycle owner. The list starts empty for each test
        // because JUnit makes a new instance per test.
        LiveEventBus.get(BleEvent.class).observeForever(e -> states.add(e.state));
    }

    @After
    public void tearDown() {
        if (ui != null) {
            ui.pause().stop().destroy();
        }
        service.destroy();
    }

    void start() {
        service = Robolectric.buildService(BleService.class).create();
        Phone.idle(1000);
    }

    /** No saved module: the service opens the scan screen, which scans while it is in front. */
    View openScan(int row) {
        start();
        // Building the activity from the intent the service started gives it the same extras the
        // service set.
        ui = Robolectric.buildActivity(ScanBleActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = ui.get();
        Phone.idle(500);
        RecyclerView list = screen.findViewById(R.id.device_rv);
        // A measure and layout pass at phone size creates the row views, so getChildAt can return
        // the requested row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(row);
    }

    LoadingPopupView popup() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Only the topmost child is checked, so the loading popup counts as shown only while it is
        // the last view added to content.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof LoadingPopupView ? (LoadingPopupView) last : null;
    }

    boolean visible(int item) {
        return screen.toolbar.getMenu().findItem(item).isVisible();
    }

    int last() {
        // This throws if no BleEvent has been posted yet.
        return states.get(states.size() - 1);
    }

    @Test
    public void scanTapConnectCloses() {
        truck.advertise();
        truck.advertise(); // seen again: still one row
        View row = openScan(0);
        assertEquals(1, screen.devices.size());
        assertEquals("GTP-7731", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(truck.mac, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        assertEquals("-55", ((TextView) row.findViewById(R.id.device_rssi)).getText().toString());

        row.performClick();
        assertEquals("Connecting…", popup().titleView.getText().toString());
        Phone.idle(1000);
        // After the connect, the popup is gone, the screen is finishing, notifications are on and
        // the MAC is saved for the next launch.
        assertNull(popup());
        assertTrue(screen.isFinishing());
        assertTrue(truck.notifying);
        assertEquals(truck.mac, app.getSharedPreferences("config", 0).getString("ConnectDevice", null));
    }

    @Test
    public void filterMenuAndFailedConnect() {
        // Only edge, at -90 with a GTP name, is listed. The module at -91, the RC-named one and
        // the one with a null device name are all left out, so row 0 is edge.
        TruckModule edge = new TruckModule("GTP-0090", "AA:BB:CC:DD:EE:02", -90);
        new TruckModule("GTP-0091", "AA:BB:CC:DD:EE:03", -91).advertise();
        new TruckModule("RC-7731", "AA:BB:CC:DD:EE:04", -40).advertise();
        // a module whose name the phone has not read: only its advertisement names it
        TruckModule unnamed = new TruckModule("GTP-0092", "AA:BB:CC:DD:EE:05", -40);
        shadowOf(unnamed.device).setName(null);
        unnamed.advertise();
        edge.advertise();
        View row = openScan(0);
        assertEquals(1, screen.devices.size());
        assertEquals(edge.mac, screen.devices.get(0).getMac());
        assertTrue(visible(R.id.action_stop) && !visible(R.id.action_scan));
        Phone.idle(10000); // the scan's time is up
        assertTrue(visible(R.id.action_scan) && !visible(R.id.action_stop));

        shadowOf(edge.device).setGattConnectionInterceptor(null); // it no longer answers
        row.performClick();
        assertTrue(popup().isShow());
        // Thirty seconds of looper time let the connect attempt run out; the popup closes and the
        // screen stays open because nothing connected.
        Phone.idle(30000);
        assertNull(popup());
        assertFalse(screen.isFinishing());

        // with Bluetooth off a scan can't start, and the menu still offers one
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The menu handler is called directly, so the item visibility afterwards shows the outcome
        // without a toolbar click.
        screen.onOptionsItemSelected(screen.toolbar.getMenu().findItem(R.id.action_scan));
        Phone.idle(100);
        assertTrue(visible(R.id.action_scan) && !visible(R.id.action_stop));
    }

    @Test
    public void reconnectsAfterLinkLossOnly() {
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        truck.advertise();
        start();
        assertNull(shadowOf(app).getNextStartedActivity()); // saved module: no scan screen
        truck.linkLost();
        Phone.idle(100);
        // Right after linkLost the toast appears and state 4 is the latest. Within another second
        // the service has a GATT link to the module again and has posted 2.
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals(4, last());
        Phone.idle(1000);
        assertNotNull(truck.gatt);
        assertEquals(2, last());

        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(7)); // scan screen open
        truck.linkLost();
        // While command 7 is in effect, a lost link is not followed by a reconnect.
        Phone.idle(2000);
        assertNull(truck.gatt);
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(8));
        service.get().connectDevice(truck.mac, false);
        Phone.idle(1000);
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(3)); // asked for here
        Phone.idle(2000);
        // After command 3 the latest state is 3 and the module has no link.
        assertEquals(3, last());
        assertNull(truck.gatt);
    }

    @Test
    public void missingModuleAsksUserThenBluetoothOnConnects() {
        List<Integer> asked = new ArrayList<>();
        // Requests arrive on the string-keyed NeedActiveConnect channel, which is separate from
        // the class-keyed BleEvent channel that states records.
        LiveEventBus.get("NeedActiveConnect", ActiveConnectEvent.class).observeForever(e -> asked.add(e.state));
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        start();
        Phone.idle(5000); // the search for the saved module ends without it
        // A failed search for the saved module produces exactly one request.
        assertEquals(1, asked.size());

        truck.advertise();
        // Once the module advertises, a STATE_ON broadcast makes the service try again; it
        // connects and posts 2.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Phone.idle(1000);
        assertEquals(2, last());
    }
}
