/*
 * Drives the main screen against a stub truck module to check the two password dialogs: the prompt
 * when the module has a password, and the offer to set one when it has none. setUp saves the
 * module's MAC as the connected device and brings up MainActivity. Each test then calls start() to
 * create BleService, and finds dialogs among the content view's children. Outgoing frames are read
 * back from the module's received list by command byte. tearDown destroys the service, so every
 * test must call start() before it ends.
 */
package com.valdalix.truckelves;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.valdalix.truckelves.dialog.NotSetPasswordDialog;
import com.valdalix.truckelves.dialog.SetPasswordDialog;
import com.valdalix.truckelves.service.BleService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class PasswordPromptTest {
    SharedPreferences prefs;
    TruckModule truck;
    ActivityController<MainActivity> ui;
    MainActivity screen;
    ServiceController<BleService> service;

    @Before
    public void setUp() {
        prefs = Phone.ready().getSharedPreferences("config", 0);
        truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        // The scan test shows that with a MAC saved under ConnectDevice no scan screen opens, so
        // the service goes to this module directly.
        prefs.edit().putString("ConnectDevice", truck.mac).commit();
        screen = (ui = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    @After
    public void tearDown() {
        ui.pause().stop().destroy();
        service.destroy();
    }

    void start() throws InterruptedException {
        service = Robolectric.buildService(BleService.class).create(); // connects and reads at once
        // One second of looper time plus the settle gives the read answers time to arrive and the
        // dialog time to appear before the test looks for it.
        pass(1000);
    }

    /** Looper time, then real time for the writes' timer (Rx) to reach the main thread. */
    static void pass(long ms) throws InterruptedException {
        Phone.idle(ms);
        Phone.settle(300);
    }

    <T extends BasePopupView> T shown(Class<T> type) {
        // Popups are added as direct children of the content view, so a linear scan finds the
        // first of the wanted type. It returns null when none is showing, which the tests use to
        // assert that a dialog has closed.
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    byte[] sent(int command) {
        for (byte[] frame : truck.received) {
            // Byte 1 holds the command, so this returns the earliest frame sent with that command
            // and ignores later ones; null if there is none.
            if (frame[1] == command) {
                return frame;
            }
        }
        return null;
    }

    @Test
    public void connectionPasswordAskedSentOrAbandoned() throws Exception {
        truck.password = "4321";
        start();
        SetPasswordDialog dialog = shown(SetPasswordDialog.class);
        assertEquals("Enter the connection password", dialog.titleView.getText().toString());
        EditText input = dialog.findViewById(R.id.edt);
        // Three digits keep the positive button disabled and four enable it, as the next
        // assertions check.
        input.setText("432");
        assertFalse(dialog.positiveButton.isEnabled());
        input.setText("4321");
        assertTrue(dialog.positiveButton.isEnabled());
        dialog.positiveButton.performClick();
        pass(500);
        byte[] sent = sent(0x22);
        // Thirteen bytes are read from byte 1: the command 0x22, which is the ASCII double quote,
        // then the four digits, then the stored DeviceKey. The key must therefore take 8
        // characters (1 + 4 + 8 = 13).
        assertEquals("\"4321" + prefs.getString("DeviceKey", null), new String(sent, 1, 13));
        // After a single send the module holds exactly one key.
        assertEquals(1, truck.keys.size());
        assertNull(shown(SetPasswordDialog.class)); // accepted: not asked again

        // With its keys cleared the module no longer holds this phone's key, and the reconnect
        // after linkLost brings the prompt back.
        truck.keys.clear();
        truck.linkLost();
        pass(1000);
        dialog = shown(SetPasswordDialog.class);
        dialog.negativeButton.performClick();
        pass(500);
        // Cancelling the prompt leaves the module with no GATT connection.
        assertNull(truck.gatt);
    }

    @Test
    public void noPasswordOffersToSetOne() throws Exception {
        start();
        NotSetPasswordDialog offer = shown(NotSetPasswordDialog.class);
        ((CheckBox) offer.findViewById(R.id.checkbox)).setChecked(true);
        // The box is ticked before the button is pressed, and the click stores false under Need
        // Show Set Password; the end of this test relies on that.
        offer.findViewById(R.id.btn_right).performClick();
        assertFalse(prefs.getBoolean("Need Show Set Password", true));
        SetPasswordDialog dialog = shown(SetPasswordDialog.class);
        assertEquals("Set a password", dialog.titleView.getText().toString());
        ((EditText) dialog.findViewById(R.id.edt)).setText("5678");
        dialog.positiveButton.performClick();
        pass(500);
        byte[] sent = sent(0x21);
        // Bytes 2 to 9 are read as eight characters: four asterisks, then the new password.
        assertEquals("****5678", new String(Arrays.copyOfRange(sent, 2, 10)));
        assertEquals("5678", truck.password);
        assertEquals("Password set", ((TextView) screen.findViewById(android.R.id.message)).getText().toString());
        dialog = shown(SetPasswordDialog.class); // the module now wants it from every phone
        assertEquals("Enter the connection password", dialog.titleView.getText().toString());

        dialog.negativeButton.performClick(); // give up, then meet a module without password again
        // With the password removed, the module is again in the state that produced the offer, so
        // only the stored flag can keep the offer from returning.
        truck.password = null;
        pass(500);
        service.get().connectDevice(truck.mac, false);
        pass(1000);
        assertNull(shown(NotSetPasswordDialog.class)); // "don't show again" was ticked
    }
}
