/*
 * Drives MainActivity's settings fragment under Robolectric against a simulated truck module. It
 * checks that the ESC and battery values read on connect are shown and that each switch or picker
 * change is written back as a frame the module keeps. It also checks that a posted EscConfig only
 * redraws the rows, that reset and password send their own commands, and that the about item
 * starts another screen. shown, sent and send read the rows and count frames in truck.received by
 * the command byte at index 1. Because writes leave on a timer, send waits for a new frame.
 */
package com.valdalix.truckelves.ui.setting;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.dialog.ModifyPasswordDialog;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.customView.GTItemMore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import bean.EscConfig;
import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    BleService service;
    MainActivity main;
    SettingFragment f;
    TruckModule truck;

    @After
    public void close() {
        // Runs after the test to stop the service that Phone.connect created, so its connection
        // does not carry into the next test in this JVM.
        service.onDestroy();
    }

    String shown() {
        // Joins the four on/off states and the four row values with spaces, so one string compares
        // the whole screen, e.g. "true true false true 70°C LiPo 2 Yes".
        return f.switchEnable.isChecked() + " " + f.itemTimeout.isEnabled() + " " + f.switchFirst.isChecked() + " " + f.switchSbus.isChecked()
                + " " + f.itemTimeout.value + " " + f.itemChannel.value + " " + f.itemMode.value + " " + f.itemLevel.value;
    }

    long sent(int command) {
        // Counts the frames whose byte at index 1 is the given command; the test counts 10 and 7
        // for the ESC and battery frames, 11 after reset, and reads 33 from the password frame.
        return truck.received.stream().filter(b -> b[1] == command).count();
    }

    void send(View v) throws InterruptedException { // the frame goes out on a background timer
        int before = truck.received.size();
        v.performClick();
        // Polls at most 100 times with 20 ms of real time each, so it gives up after about two
        // seconds; a click that sends nothing still returns.
        for (int i = 0; i < 100 && truck.received.size() == before; i++) Phone.settle(20);
        // Then runs 100 ms of main-looper work, so callbacks queued by the write run before the
        // caller asserts.
        Phone.idle(100);
    }

    // turns the wheels as a finger does (second < 0: one wheel) and presses OK
    void pick(GTItemMore row, int first, int second) throws InterruptedException {
        row.valueView.performClick();
        picker.OptionsPicker<?> wheels = f.optionsPopup.wheelOptions;
        wheels.wheelView1.setCurrentItem(first);
        // Calls the selection listener by hand, as a finger's scroll would, besides moving the
        // wheel itself.
        wheels.wheelView1.listener.onItemSelected(first);
        if (second >= 0) {
            wheels.wheelView2.setCurrentItem(second);
            wheels.wheelView2.listener.onItemSelected(second);
        }
        // Pressing OK goes through send, so pick returns only once the resulting frame reached the
        // module or the wait ran out.
        send(f.optionsPopup.findViewById(com.bigkoo.pickerview.R.id.btnSubmit));
    }

    <T> T popup(Class<T> type) {
        ViewGroup content = main.findViewById(android.R.id.content);
        // The newest child of the content view is taken as the popup, so call this right after the
        // click that opens one.
        return type.cast(content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void showsTheModuleSettingsAndSendsTheChanges() throws Exception {
        Application app = Phone.ready();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_setting).performClick();
        f = main.settingFragment;
        // Before any module is connected, tapping the firmware row shows the read-version message
        // checked below.
        f.itemFirmware.performClick(); // version not read yet
        Phone.idle(10);
        assertEquals(app.getString(R.string.str_read_version), ((TextView) main.findViewById(android.R.id.message)).getText());
        truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:33", -55);
        service = Phone.connect(truck);
        // the module's ESC {on, 70, off, on, level 0} and battery {SBUS on, LiPo, 2}, not sent back
        assertEquals("true true false true 70°C LiPo 2 Yes 0 0", shown() + " " + sent(10) + " " + sent(7));

        send(f.switchFirst);
        // Turning enable off disables the timeout row; turning it on again re-enables it, which
        // shows as the second "true" in the string checked later.
        send(f.switchEnable);
        assertFalse(f.itemTimeout.isEnabled());
        send(f.switchEnable);
        // timeout sent as position + 60, level by the option's value, cells as the chosen text parsed
        pick(f.itemTimeout, 5, -1);
        pick(f.itemLevel, 1, -1);
        assertEquals("Calibration", f.optionsPopup.wheelOptions.wheelView1.getAdapter().getItem(1).toString()); // the wheel's text
        // On the first wheel, position 2 shows LiFe and is sent as 2; the second wheel's text "4"
        // is parsed as the cell count, giving battery data {1, 2, 4}.
        pick(f.itemChannel, 2, 1);
        assertEquals("true true true true 65°C LiFe 4 Calibration", shown());
        // each frame kept by the module (CRC checked)
        assertArrayEquals(TruckModule.frame(10, new byte[]{1, 65, 1, 1, 1}), truck.state[10]);
        assertArrayEquals(TruckModule.frame(7, new byte[]{1, 2, 4}), truck.state[7]);
        EscConfig esc = new EscConfig(); // a level no option has: the first is shown
        esc.level = 7;
        LiveEventBus.get(EscConfig.class).post(esc);
        Phone.idle(10);
        // The fields the posted config leaves unset show as off and 60°C. The ESC count is still 5
        // (first switch, enable twice, timeout, level), so a posted config is only shown, never
        // sent.
        assertEquals("false false false true 60°C LiFe 4 Yes 5", shown() + " " + sent(10));

        f.itemReset.performClick();
        // The reset row only opens a confirmation; nothing is sent until its confirm button is
        // pressed.
        assertEquals(0, sent(11));
        // After confirming, one reset frame (11) goes out and the rows return to the connect-time
        // values. The ESC and battery counts stay at 5 and 1.
        send(popup(ConfirmPopupView.class).confirmButton);
        // the factory settings come back and are shown, without sending
        assertEquals("true true false true 70°C LiPo 2 Yes 1 5 1", shown() + " " + sent(11) + " " + sent(10) + " " + sent(7));

        f.itemPassword.performClick();
        ModifyPasswordDialog dialog = popup(ModifyPasswordDialog.class);
        dialog.identifierInput.setText("ab");
        dialog.passwordInput.setText("123");
        // With a three-digit password the OK button stays disabled; four digits enable it.
        assertFalse(dialog.findViewById(R.id.btn_right).isEnabled());
        dialog.passwordInput.setText("1234");
        send(dialog.findViewById(R.id.btn_right));
        byte[] frame = truck.received.get(truck.received.size() - 1);
        // The eight bytes after the command hold the identifier, two asterisk bytes and the
        // password.
        assertEquals("33 ab**1234", frame[1] + " " + new String(frame, 2, 8));

        Shadows.shadowOf(main).clickMenuItem(R.id.item_about);
        // The about item's intent is read from the shadow's next started activity, not launched.
        assertEquals(".OtherActivity", Shadows.shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
    }
}
