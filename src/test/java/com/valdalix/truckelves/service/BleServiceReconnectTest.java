package com.valdalix.truckelves.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class BleServiceReconnectTest {
    Application app;
    TruckModule truck;
    ServiceController<BleService> service;
    final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        app = Phone.ready();
        j1.a_2.a_3.a.a = null; // the BLE manager outlives a test: BleService sets it up again
        ToastUtils.currentActivity = null; // no screen in front: toasts are system toasts
        truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        LiveEventBus.get(BleEvent.class).observeForever(e -> states.add(e.state));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void reconnectsAfterLinkLossOnly() {
        truck.advertise();
        service = Robolectric.buildService(BleService.class).create();
        Phone.idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity()); // saved module: no scan screen
        assertNotNull(truck.gatt);

        truck.linkLost();
        Phone.idle(100);
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals(4, (int) states.get(states.size() - 1));
        Phone.idle(1000);
        assertNotNull(truck.gatt);
        assertEquals(2, (int) states.get(states.size() - 1));

        // while the scan screen is open (command 7) a lost link is left to the user
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(7));
        truck.linkLost();
        Phone.idle(2000);
        assertNull(truck.gatt);
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(8));
        service.get().connectDevice(truck.mac, false);
        Phone.idle(1000);
        assertNotNull(truck.gatt);

        // a disconnect asked for here (command 3) is not undone
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(3));
        Phone.idle(2000);
        assertEquals(3, (int) states.get(states.size() - 1));
        assertNull(truck.gatt);
    }

    @Test
    public void missingModuleAsksUserThenBluetoothOnConnects() {
        List<Integer> asked = new ArrayList<>();
        LiveEventBus.get("NeedActiveConnect", ActiveConnectEvent.class).observeForever(e -> asked.add(e.state));
        service = Robolectric.buildService(BleService.class).create();
        Phone.idle(6000); // the search for the saved module ends without it
        assertEquals(1, asked.size());
        assertEquals(0, (int) asked.get(0));

        truck.advertise();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Phone.idle(1000);
        assertNotNull(truck.gatt);
        assertEquals(2, (int) states.get(states.size() - 1));
    }
}
