/*
 * Checks the controller screen against a module whose controller frame (command 28, 0x1C) is
 * preset. On open the screen shows that frame and writes it back with its flag set. Each channel,
 * switch or throttle choice writes the frame again, while the reverse toggles only change local
 * state that is kept in preferences. rockerValues feeds touches to the two rockers and reads the
 * values they produce. listRow lays out the selection dialog's list so its rows exist as children,
 * and icon tells which resource a drawable came from.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.customView.RockerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    ControllerActivity ctl;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Phone.ready();
    }

    int icon(Drawable d) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // without looking at pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    View listRow(int i) {
        RecyclerView list = ctl.selectDialog.findViewById(R.id.recycle);
        // Measure and layout must run before getChildAt can return rows; 600 by 1000 px leaves
        // room for the rows the test taps.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        return list.getChildAt(i);
    }

    @Test
    public void drivesTheModuleControllerSettings() throws InterruptedException {
        var truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:1C", -55);
        // flag, throttle 1, steering 0, channel 2 (momentary), SW2, SW4, reverse 2
        truck.state[28] = TruckModule.frame(28, new byte[]{0, 1, 1, 0, 2, 0, 1, 0, 1, 0, 2});
        var service = Phone.connect(truck);
        var screen = Robolectric.buildActivity(ControllerActivity.class).setup();
        ctl = screen.get();
        // Sleeps in real time while running the main looper, because the module writes wait on a
        // background timer.
        Phone.settle(500); // writes go out on a timer
        assertEquals(R.drawable.navigation_icon_connecting, icon(ctl.statusImage.getDrawable()));
        assertEquals(R.drawable.ic_ctl_channel_momentary, icon(ctl.btnChannel.getBackground()));
        assertTrue(ctl.btnSwitchFourth.isSelected());
        // Opening the screen sent three 0x1C frames, and the stored frame's flag byte went from 0
        // to 1.
        assertEquals(3, truck.received.stream().filter(f -> f[1] == 0x1C).count());
        assertArrayEquals(TruckModule.frame(28, new byte[]{1, 1, 1, 0, 2, 0, 1, 0, 1, 0, 2}), truck.state[28]);

        ctl.btnChannel.performClick();
        assertTrue(listRow(2).isSelected());
        // Row 2, the momentary channel, is preselected; tapping row 3 stores 3 in the channel
        // byte.
        listRow(3).performClick();
        Phone.settle(300);
        assertEquals(R.drawable.ic_ctl_channel_three, icon(ctl.btnChannel.getBackground()));
        assertArrayEquals(TruckModule.frame(28, new byte[]{1, 1, 1, 0, 3, 0, 1, 0, 1, 0, 2}), truck.state[28]);
        ctl.btnSwitchFifth.performClick();
        Phone.settle(300);
        // The fifth-switch tap turns byte 11 of the stored frame from 0 to 1.
        assertEquals(1, truck.state[28][11]);

        // the reverse toggles send nothing; back closes an open list, not the screen
        ctl.btnRockerReverse.performClick();
        ctl.btnSteeringReverse.performClick();
        assertEquals(1, ctl.leftRocker.getMoveMode());
        ctl.btnThrottle.performClick();
        ctl.onBackPressed();
        // Back only closes the open throttle list; the activity keeps running.
        assertFalse(ctl.selectDialog.isShow() || ctl.isFinishing());
        Phone.settle(300);
        // Five frames in all: three on open, then the channel and the fifth switch. The two
        // reverse toggles, the throttle list and back added none.
        assertEquals(5, truck.received.stream().filter(f -> f[1] == 0x1C).count());

        screen.pause().stop().destroy();
        Phone.settle(500);
        // Tearing the screen down writes the frame once more, with the flag byte at index 2 back
        // to 0.
        assertEquals(0, truck.state[28][2]);
        // Rocker reverse was tapped once, so the saved preference reads true.
        assertTrue(ctl.getSharedPreferences("config", 0).getBoolean("rocker_reverse", false));
        service.onDestroy();
    }

    void touch(RockerView rocker, int action, float x, float y) {
        // The event goes straight to the rocker, not through the window, so x and y are in the
        // rocker's own coordinates.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void rockerValues() {
        ctl = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        RockerView left = ctl.leftRocker, right = ctl.rightRocker;
        left.layout(0, 0, 400, 400);
        right.layout(0, 0, 400, 400);
        // left: vertical, drives the right value (knob travel 108 px); its top inset is 0
        touch(left, ACTION_DOWN, 200, 10);
        // A press at (200, 10) starts no touch, since it lies outside the area the rocker accepts.
        assertFalse(left.isTouching);
        touch(left, ACTION_DOWN, 300, 20);
        // y 20 is 180 px above the centre at 200, beyond the 108 px travel, so the value clamps at
        // the top, 1000.
        assertEquals(1000, ctl.rightValue);
        touch(left, ACTION_UP, 200, 20);
        // Lifting the finger returns the value to the centre, 500.
        assertEquals(500, ctl.rightValue);
        // right: horizontal, drives the left value, mirrored by steering reverse
        ctl.btnSteeringReverse.performClick();
        touch(right, ACTION_DOWN, 254, 385);
        // x 254 is 54 px right of the centre, half of 108, so the offset is 250 of the 500 range.
        // Steering reverse mirrors 750 to 250, and the vertical value stays 500.
        assertEquals(250, ctl.leftValue);
        assertEquals(500, ctl.rightValue);
    }
}
