/*
 * Checks the home fragment against a connected stub module. The module's configuration must be
 * shown without being sent back, each user change must send one config frame that the module
 * stores, and channel status codes and a BleEvent must change the texts and colours. send() taps,
 * waits for a new frame and returns the command-3 frames received so far, so its counts grow from
 * call to call.
 */
package com.valdalix.truckelves.ui.home;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.widget.SeekBar;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import event.BleEvent;
import model.ChannelEnableEvent;
import state.AppState;
import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Phone.ready runs as a field initializer, before any test builds the activity.
     */
    Application app = Phone.ready();
    TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:31", -55);
    BleService service;
    HomeFragment home;

    @After
    public void close() {
        if (service != null) service.onDestroy();
    }

    long send(Runnable tap) throws InterruptedException { // the frame goes out on a background timer
        int before = truck.received.size();
        tap.run();
        // Polls in 20 ms steps of real time, up to 100 tries (about 2 s), until something new
        // arrives, then idles the looper so the UI catches up.
        for (int i = 0; i < 100 && truck.received.size() == before; i++) Phone.settle(20);
        Phone.idle(100);
        // The count is cumulative: 1 after the first change and 2 after the second. If the
        // displayed config had been sent back, the counts would be higher.
        return truck.received.stream().filter(f -> f[1] == 3).count();
    }

    @Test
    public void showsTheModuleAndSendsEachChangeOnce() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get().homeFragment;
        service = Phone.connect(truck);
        // the module's config (mode 1, level 0, speed 2, brightness 60) is shown, not sent back
        assertEquals("Connected Change device Standard 1 0 2 60", home.titleText.getText() + " " + home.scanButton.getText() + " "
                + home.statusText.getText() + " " + home.modeGroup.getCheckedId2Tag() + " " + home.levelGroup.getCheckedId2Tag()
                + " " + home.speedGroup.getCheckedId2Tag() + " " + home.brightnessBar.getProgress());
        // The colour of the left compound drawable marks the connection in green.
        assertEquals(app.getColor(R.color.green), ((GradientDrawable) home.titleText.getCompoundDrawables()[0]).getColor().getDefaultColor());
        SeekBar bar = home.brightnessBar.seekBar;
        // one frame per change, kept by the module (CRC checked): only the level changed
        assertEquals(1, send(() -> home.getView().findViewById(R.id.home_level_1).performClick()));
        assertArrayEquals(TruckModule.frame(3, new byte[]{1, 1, 2, 0, 60}), truck.state[3]);
        bar.setProgress(85); // dragging sends nothing until the finger lifts
        // Only onStopTrackingTouch sends, so the count goes from 1 to 2 and the stored frame ends
        // in 85 rather than 60.
        assertEquals(2, send(() -> Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar)));
        assertArrayEquals(TruckModule.frame(3, new byte[]{1, 1, 2, 0, 85}), truck.state[3]);
    }

    @Test
    public void statusNamesAndBanner() {
        // AppState is a singleton, so modeNames is reset here before the screen reads it.
        AppState.getInstance().modeNames = null;
        home = Robolectric.buildActivity(MainActivity.class).setup().get().homeFragment;
        // Codes -1 to 16 cover every branch of the expected name. Enabled is false on multiples of
        // 3; for example, code 3 gives "Mode 3", a disabled bar and green text, and -1 % 3 is -1,
        // so code -1 stays enabled.
        for (int code = -1; code <= 16; code++) {
            ChannelEnableEvent event = new ChannelEnableEvent();
            event.channel = code;
            event.enabled = code % 3 != 0;
            LiveEventBus.get(ChannelEnableEvent.class).post(event);
            Phone.idle(10);
            String name = code == 0 ? "Error" : code == 1 ? "Standard" : code > 1 && code < 5 || code > 10 && code < 16 ? "Mode " + code : "Unknown";
            // Only code 0 uses red; every other code, Unknown included, is green.
            assertEquals(name + event.enabled + app.getColor(code == 0 ? R.color.gt_red : R.color.green),
                    "" + home.statusText.getText() + home.brightnessBar.seekBar.isEnabled() + home.statusText.getCurrentTextColor());
        }
        LiveEventBus.get(BleEvent.class).post(new BleEvent(4));
        Phone.idle(10);
        // After BleEvent 4 the title turns yellow and shows the not-connected text, the button
        // reads Scan, and the status text is empty, since nothing follows the colour in the
        // expected string.
        assertEquals("Not connected Scan " + app.getColor(R.color.gt_yellow),
                home.titleText.getText() + " " + home.scanButton.getText() + " " + home.titleText.getCurrentTextColor() + home.statusText.getText());
    }
}
