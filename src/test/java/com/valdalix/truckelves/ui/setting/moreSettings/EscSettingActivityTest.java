/*
 * Connects to a module with a preset ESC frame (command 9) and gear frame (command 6), then opens
 * the ESC settings screen. It checks the rows, the gear bars and the view model built from those
 * frames. It then picks new delay and angle values, switches the delay off, and compares the frame
 * the module stored. pick checks where a row's wheel opens before moving it and pressing OK.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.*;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.customView.GTItemMore;
import com.valdalix.truckelves.ui.setting.moreSettings.viewModel.EscSettingViewModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class EscSettingActivityTest {
    EscSettingActivity esc;

    String shown(GTItemMore item) {
        return item.valueView.getText().toString();
    }

    void pick(GTItemMore item, int openedAt, int index) throws InterruptedException {
        item.valueView.performClick();
        // The wheel must open at the stored value's position, which checks the mapping from value
        // to index in both directions.
        assertEquals(openedAt, esc.picker.wheelOptions.wheelView1.getCurrentItem());
        esc.picker.wheelOptions.wheelView1.setCurrentItem(index);
        esc.picker.findViewById(com.bigkoo.pickerview.R.id.btnSubmit).performClick();
        Phone.settle(300); // writes go out on a timer
    }

    @Test
    public void showsTheModuleSettingsAndSendsEachChange() throws InterruptedException {
        Phone.ready();
        var truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:09", -55);
        // delay on 60 s, body 7, switch 2, 60 A, mode 1, type 0, brake 2, 30°, gears 8, 9
        truck.state[9] = TruckModule.frame(9, new byte[]{1, 60, 7, 0, 1, 60, 1, 0, 2, 30, 8, 9});
        // gear 1 enabled, gear 2 not
        truck.state[6] = TruckModule.frame(6, new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0});
        var service = Phone.connect(truck);
        esc = Robolectric.buildActivity(EscSettingActivity.class).setup().get();
        assertEquals("60A", shown(esc.currentItem));
        // the view model loads the stored delay itself
        assertEquals("60s", new EscSettingViewModel(esc.getApplication()).getSelectedSetting().getValue().label);
        assertEquals(esc.getString(R.string.esc_brake_strong), shown(esc.itemI));
        // The gear frame's last two flags, 1 and 0, enable the first bar and disable the second.
        assertTrue(esc.firstSeekBar.seekBar.isEnabled());
        assertFalse(esc.secondSeekBar.seekBar.isEnabled());

        // delay index = seconds - 5, angle index = degrees; the value sent is read from the text
        pick(esc.delayItem, 55, 0);
        // The 60 s delay opens at index 55, and index 0 sends 5 s; the 30° angle opens at index
        // 30, and index 12 sends 12. Both new values appear in the expected frame.
        pick(esc.itemJ, 30, 12);
        assertArrayEquals(TruckModule.frame(9, new byte[]{1, 5, 7, 0, 1, 60, 1, 0, 2, 12, 8, 9}), truck.state[9]);
        esc.enableSwitch.performClick();
        Phone.settle(300);
        assertFalse(esc.delayItem.valueView.isEnabled());
        // Switching the delay off disables its row and writes 0 in place of the 1 in byte 2.
        assertEquals(0, truck.state[9][2]);
        service.onDestroy();
    }
}
