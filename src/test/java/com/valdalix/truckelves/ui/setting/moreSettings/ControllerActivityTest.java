package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.customView.RockerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import connection.BleCommandEvent;
import event.BleEvent;
import model.ControllerSettings;
import stubs.truck.TruckModule;
import testsupport.Phone;
import util.BleCommandSender;

@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    Application app;
    ServiceController<BleService> service;
    List<BleCommandEvent> sent = new ArrayList<>();
    Observer<BleCommandEvent> sender = sent::add;
    ControllerActivity ctl;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = Phone.ready();
        // the view model factory is a static singleton holding the first test's Application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        LiveEventBus.get(BleCommandEvent.class).removeObserver(sender);
    }

    int icon(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    long sent(TruckModule truck) {
        return truck.received.stream().filter(f -> f[1] == 0x1C).count();
    }

    View listRow(int i) {
        RecyclerView list = ctl.selectDialog.findViewById(R.id.recycle);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        return list.getChildAt(i);
    }

    @Test
    public void drivesTheModuleControllerSettings() throws InterruptedException {
        j1.a_2.a_3.a.a = null; // the BLE manager outlives a test: BleService sets it up again
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        service = Robolectric.buildService(BleService.class).create();
        Phone.idle(8000);
        ActivityController<ControllerActivity> screen = Robolectric.buildActivity(ControllerActivity.class).setup();
        ctl = screen.get();
        Phone.settle(500); // the resume frames go out on a timer
        // the module: steering fast, channel momentary, SW2 on; resuming sends them three times, enabled
        assertEquals(R.drawable.ic_ctl_steering_fast, icon(ctl.btnSteering));
        assertEquals(R.drawable.ic_ctl_channel_momentary, icon(ctl.btnChannel));
        assertTrue(ctl.btnSwitchSecond.isSelected());
        assertEquals(3, sent(truck));
        assertArrayEquals(truck.state[28], TruckModule.frame(28, new byte[]{1, 0, 0, 1, 2, 0, 1, 0, 0, 0, 1}));

        ctl.btnChannel.performClick();
        assertTrue(listRow(2).isSelected());
        listRow(3).performClick();
        Phone.idle(500);
        assertFalse(ctl.selectDialog.k());
        assertEquals(R.drawable.ic_ctl_channel_three, icon(ctl.btnChannel));
        assertArrayEquals(TruckModule.frame(28, new byte[]{1, 0, 0, 1, 3, 0, 1, 0, 0, 0, 1}), truck.state[28]);
        ctl.btnSwitchThird.performClick();
        Phone.idle(500);
        assertArrayEquals(TruckModule.frame(28, new byte[]{1, 0, 0, 1, 3, 0, 1, 1, 0, 0, 1}), truck.state[28]);

        // the reverse toggles send nothing; back closes an open list, not the screen
        ctl.btnRockerReverse.performClick();
        ctl.btnSteeringReverse.performClick();
        assertEquals(1, ctl.leftRocker.getMoveMode());
        assertEquals(0.8f, ctl.leftRocker.clickableInsertLeft, 0);
        assertTrue(ctl.rightRocker.horizontalReverse);
        ctl.btnThrottle.performClick();
        ctl.onBackPressed();
        assertFalse(ctl.selectDialog.k());
        assertFalse(ctl.isFinishing());
        Phone.idle(500);
        assertEquals(5, sent(truck));

        screen.pause().stop().destroy();
        Phone.settle(500);
        assertEquals(0, truck.state[28][2]);
        SharedPreferences prefs = app.getSharedPreferences("config", 0);
        assertTrue(prefs.getBoolean("steering_reverse", false) && prefs.getBoolean("rocker_reverse", false));
    }

    @Test
    public void settingsFrameAndConnectionIcon() {
        ctl = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        LiveEventBus.get(BleCommandEvent.class).observeForever(sender);
        ControllerSettings s = new ControllerSettings();
        s.flag = true; s.throttleIndex = 1; s.steeringIndex = 1; s.channelIndex = 3;
        s.switchSecond = true; s.switchFourth = true; s.reverseIndex = 2;
        LiveEventBus.get(ControllerSettings.class).post(s);
        ctl.btnSwitchFifth.performClick();
        byte[] frame = {(byte) 0xBB, 0x1C, 1, 1, 1, 1, 3, 0, 1, 0, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0};
        BleCommandSender.appendCrc(frame);
        assertEquals(4, sent.get(0).type);
        assertArrayEquals(frame, sent.get(0).data);

        LiveEventBus.get(BleEvent.class).post(new BleEvent(2));
        assertEquals(R.drawable.navigation_icon_connecting, shadowOf(ctl.statusImage.getDrawable()).getCreatedFromResId());
        LiveEventBus.get(BleEvent.class).post(new BleEvent(4));
        assertEquals(R.drawable.navigation_icon_disconnect, shadowOf(ctl.statusImage.getDrawable()).getCreatedFromResId());
    }

    void touch(RockerView rocker, int action, float x, float y) {
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void rockerValues() {
        ctl = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        RockerView left = ctl.leftRocker, right = ctl.rightRocker;
        left.layout(0, 0, 400, 400);
        right.layout(0, 0, 400, 400);
        // left: vertical, drives the right value; the knob travels 108 px; above its circle is not its
        touch(left, MotionEvent.ACTION_DOWN, 200, 10);
        assertFalse(left.isTouching);
        touch(left, MotionEvent.ACTION_DOWN, 200, 20);
        assertEquals(1000, ctl.rightValue);
        touch(left, MotionEvent.ACTION_MOVE, 390, 254);
        assertEquals(250, ctl.rightValue);
        assertEquals(500, ctl.leftValue);
        touch(left, MotionEvent.ACTION_UP, 390, 254);
        assertEquals(500, ctl.rightValue);
        // right: horizontal, drives the left value, mirrored by steering reverse
        touch(right, MotionEvent.ACTION_DOWN, 254, 200);
        assertEquals(750, ctl.leftValue);
        ctl.btnSteeringReverse.performClick();
        touch(right, MotionEvent.ACTION_MOVE, 254, 390);
        assertEquals(250, ctl.leftValue);
        assertEquals(500, ctl.rightValue);
    }
}
