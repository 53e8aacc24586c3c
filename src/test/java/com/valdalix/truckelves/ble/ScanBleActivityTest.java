package com.valdalix.truckelves.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScanBleActivityTest {
    Application app;
    ServiceController<BleService> service;
    ScanBleActivity screen;

    @Before
    public void setUp() {
        app = Phone.ready();
        j1.a_2.a_3.a.a = null; // the BLE manager outlives a test: BleService sets it up again
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** No saved module: the service opens the scan screen, which scans while it is in front. */
    void openScan() {
        service = Robolectric.buildService(BleService.class).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanBleActivity.class.getName(), opened.getComponent().getClassName());
        screen = Robolectric.buildActivity(ScanBleActivity.class, opened).setup().get();
        Phone.idle(500);
    }

    View row(int i) {
        RecyclerView list = screen.findViewById(R.id.device_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    boolean visible(int item) {
        Menu menu = screen.toolbar.getMenu();
        return menu.findItem(item).isVisible();
    }

    LoadingPopupView popup() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoadingPopupView) {
                return (LoadingPopupView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void scanTapConnectCloses() {
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        openScan();
        truck.rssi = -60;
        truck.advertise(); // seen again: no second row
        Phone.idle(100);
        assertEquals(1, screen.devices.size());
        View row = row(0);
        assertEquals("GTP-7731", text(row, R.id.device_name));
        assertEquals("AA:BB:CC:DD:EE:01", text(row, R.id.device_address));
        assertEquals("-55", text(row, R.id.device_rssi));

        row.performClick();
        assertTrue(popup().k());
        assertEquals("Connecting…", popup().titleView.getText().toString());
        Phone.idle(1000);
        assertNull(popup());
        assertTrue(screen.isFinishing());
        assertTrue(truck.notifying);
        assertEquals(truck.mac, app.getSharedPreferences("config", 0).getString("ConnectDevice", null));
    }

    @Test
    public void filterMenuAndFailedConnect() {
        TruckModule edge = new TruckModule("GTP-0090", "AA:BB:CC:DD:EE:02", -90);
        TruckModule weak = new TruckModule("GTP-0091", "AA:BB:CC:DD:EE:03", -91);
        TruckModule other = new TruckModule("RC-7731", "AA:BB:CC:DD:EE:04", -40);
        edge.advertise();
        weak.advertise();
        other.advertise();
        openScan();
        assertEquals(1, screen.devices.size());
        assertEquals(edge.mac, screen.devices.get(0).b());
        assertTrue(visible(R.id.action_stop));
        assertFalse(visible(R.id.action_scan));
        Phone.idle(10000); // the scan's time is up
        assertTrue(visible(R.id.action_scan));
        assertFalse(visible(R.id.action_stop));

        // the module no longer answers: connecting fails, the popup goes, the screen stays
        shadowOf(edge.device).setGattConnectionInterceptor(null);
        row(0).performClick();
        assertTrue(popup().k());
        Phone.idle(30000);
        assertNull(popup());
        assertFalse(screen.isFinishing());
    }
}
