/*
 * Connects to a module with a preset sound frame (command 8) and opens the sound screen. It checks
 * the labels and the enabled state drawn from that frame. It then changes an option, turns the
 * horn switch on and moves a bar, comparing the module's stored frame after each write.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.valdalix.truckelves.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class SoundsSettingActivityTest {

    @Test
    public void showsTheModuleSoundsAndSendsEachChange() throws InterruptedException {
        Phone.ready();
        var truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:08", -55);
        // start on 11, stop off 22, tone 1, reverse on 33, side on, horn off, volume 1, horn 44, alarm 1
        truck.state[8] = TruckModule.frame(8, new byte[]{1, 11, 0, 22, 1, 1, 33, 1, 0, 1, 44, 1});
        var service = Phone.connect(truck);
        var sound = Robolectric.buildActivity(SoundsSettingActivity.class).setup().get();
        assertEquals(sound.getString(R.string.sound_volume_high), sound.secondOptionItem.valueView.getText().toString());
        assertEquals(sound.getString(R.string.sound_alarm_on), sound.thirdOptionItem.valueView.getText().toString());
        assertFalse(sound.secondLevelBar.seekBar.isEnabled());
        assertFalse(sound.secondOptionItem.valueView.isEnabled());

        sound.firstOptionItem.valueView.performClick();
        sound.picker.wheelOptions.wheelView1.setCurrentItem(0);
        // Wheel position 0 on the first option row writes 0 in data byte 4, which was 1.
        sound.picker.findViewById(com.bigkoo.pickerview.R.id.btnSubmit).performClick();
        Phone.settle(300); // writes go out on a timer
        assertArrayEquals(TruckModule.frame(8, new byte[]{1, 11, 0, 22, 0, 1, 33, 1, 0, 1, 44, 1}), truck.state[8]);
        sound.hornSwitch.performClick();
        // Turning the horn switch on enables the fourth bar and the second option row.
        assertTrue(sound.fourthLevelBar.seekBar.isEnabled());
        assertTrue(sound.secondOptionItem.valueView.isEnabled());
        // a bar sends when let go
        var bar = sound.fourthLevelBar.seekBar;
        bar.setProgress(55);
        // Moving the bar alone sends nothing; the stop-tracking callback, called here by hand,
        // sends it. That write also carries the horn flag the switch turned on, so data bytes 8
        // and 10 change from 0 and 44 to 1 and 55.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Phone.settle(300);
        assertArrayEquals(TruckModule.frame(8, new byte[]{1, 11, 0, 22, 0, 1, 33, 1, 1, 1, 55, 1}), truck.state[8]);
        service.onDestroy();
    }
}
