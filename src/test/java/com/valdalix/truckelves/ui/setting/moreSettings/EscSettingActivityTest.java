package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.customView.GTItemMore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import connection.BleCommandEvent;
import model.ChannelEnableEvent;
import model.SettingsPayload;
import stubs.truck.TruckModule;
import testsupport.Phone;
import util.BleCommandSender;

@RunWith(RobolectricTestRunner.class)
public class EscSettingActivityTest {
    Application app;
    ServiceController<BleService> service;
    List<byte[]> sent = new ArrayList<>();
    Observer<BleCommandEvent> sender = e -> sent.add(e.data);
    EscSettingActivity esc;

    @Before
    public void setUp() {
        app = Phone.ready();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        LiveEventBus.get(BleCommandEvent.class).removeObserver(sender);
    }

    String shown(GTItemMore item) {
        return item.valueView.getText().toString();
    }

    void pick(GTItemMore item, int expectedAt, int index) {
        item.valueView.performClick();
        assertEquals(expectedAt, esc.picker.wheelOptions.wheelView1.getCurrentItem());
        esc.picker.wheelOptions.wheelView1.setCurrentItem(index);
        esc.picker.b(com.bigkoo.pickerview.R.id.btnSubmit).performClick();
        Phone.idle(500);
    }

    @Test
    public void showsTheModuleSettingsAndSendsEachChange() {
        j1.a_2.a_3.a.a = null; // the BLE manager outlives a test: BleService sets it up again
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        service = Robolectric.buildService(BleService.class).create();
        esc = Robolectric.buildActivity(EscSettingActivity.class).setup().get();
        Phone.idle(8000);
        // the module: delay off at 10 s, body 50, 10 A, brake weak, 5°, gears 40/80 not enabled
        assertEquals("10s", shown(esc.delayItem));
        assertFalse(esc.delayItem.valueView.isEnabled());
        assertEquals(50, esc.seekBar.getProgress());
        assertEquals(app.getString(R.string.esc_brake_weak), shown(esc.itemI));
        assertEquals("5°", shown(esc.itemJ));
        assertFalse(esc.firstSeekBar.seekBar.isEnabled());

        pick(esc.currentItem, 5, 15);
        assertEquals("20A", shown(esc.currentItem));
        assertArrayEquals(TruckModule.frame(9, new byte[]{0, 10, 50, 0, 0, 20, 0, 0, 1, 5, 40, 80}), truck.state[9]);
        esc.enableSwitch.performClick();
        Phone.idle(500);
        assertTrue(esc.delayItem.valueView.isEnabled());
        assertArrayEquals(TruckModule.frame(9, new byte[]{1, 10, 50, 0, 0, 20, 0, 0, 1, 5, 40, 80}), truck.state[9]);
    }

    @Test
    public void payloadIndexesAndFrameLayout() {
        esc = Robolectric.buildActivity(EscSettingActivity.class).setup().get();
        LiveEventBus.get(BleCommandEvent.class).observeForever(sender);
        SettingsPayload p = new SettingsPayload();
        p.delaySeconds = 60; p.amperes = 60; p.mode = 1; p.type = 1; p.brake = 2; p.angle = 30;
        p.bodyLevel = 300; p.secondGear = 7;
        LiveEventBus.get(SettingsPayload.class).post(p);
        ChannelEnableEvent gears = new ChannelEnableEvent();
        gears.reverse = true;
        LiveEventBus.get(ChannelEnableEvent.class).post(gears);
        Phone.idle(10);
        assertEquals("60A", shown(esc.currentItem));
        assertEquals(app.getString(R.string.esc_mode_forward_reverse), shown(esc.itemG));
        assertEquals(app.getString(R.string.esc_type_brushed), shown(esc.itemH));
        assertEquals(app.getString(R.string.esc_brake_strong), shown(esc.itemI));
        assertTrue(esc.firstSeekBar.seekBar.isEnabled());
        assertFalse(esc.secondSeekBar.seekBar.isEnabled());

        // delay index = seconds - 5, angle index = degrees; the value is read back from the text
        pick(esc.delayItem, 55, 0);
        assertEquals("5s", shown(esc.delayItem));
        pick(esc.itemJ, 30, 12);
        assertEquals("12°", shown(esc.itemJ));
        byte[] frame = {(byte) 0xBB, 9, 0, 5, 44, 0, 0, 60, 1, 1, 2, 12, 0, 7, 0, 0, 0, 0, 0, 0};
        BleCommandSender.appendCrc(frame);
        assertEquals(2, sent.size());
        assertArrayEquals(frame, sent.get(1));
    }
}
