/*
 * Drives BleService against a TruckModule under Robolectric and checks what the service posts on
 * LiveEventBus, shows on screen and writes to the module. setUp stores the device address in the
 * "config" preferences and subscribes two lists that record, in order, every state posted on
 * BleInitState and BleSendState. connect advertises the module, creates the service, then idles
 * the main looper and waits so Rx timer work can land before any assertion. The last test uses no
 * module: it feeds raw frames to the service's notify handler and reads the fields it updates.
 */
package app.ble.notify;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import connection.BleCommandEvent;
import init.InitState;
import model.DeviceInfo;
import stubs.truck.TruckModule;
import testsupport.Phone;
import util.BleCommandSender;

@RunWith(RobolectricTestRunner.class)
public class BleNotifyHandlerTest {
    /**
     * Set by connect or by the frame test; tearDown destroys it unconditionally, so each test must
     * create the service.
     */
    ServiceController<BleService> service;
    /**
     * States from BleInitState, appended in arrival order.
     */
    final List<Integer> init = new ArrayList<>();
    /**
     * States from BleSendState, appended in arrival order.
     */
    final List<Integer> send = new ArrayList<>();

    @Before
    public void setUp() {
        // The same address that every TruckModule in these tests advertises.
        Phone.ready().getSharedPreferences("config", 0).edit().putString("ConnectDevice", "AA:BB:CC:DD:EE:01").commit();
        // A static field, reset so no activity from an earlier test is kept.
        com.hjq.toast.ToastUtils.currentActivity = null;
        LiveEventBus.get("BleInitState", InitState.class).observeForever(s -> init.add(s.state));
        LiveEventBus.get("BleSendState", InitState.class).observeForever(s -> send.add(s.state));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * The module advertises before the service is created. The same module is returned, so a
     * caller can pass in an anonymous subclass and keep a typed reference to it.
     */
    TruckModule connect(TruckModule truck) throws InterruptedException {
        truck.advertise();
        service = Robolectric.buildService(BleService.class).create();
        Phone.idle(1000);
        Phone.settle(300); // the writes' timer (Rx) reaches the main thread
        return truck;
    }

    @Test
    public void connectReadsTheModuleAndPostsItsState() throws Exception {
        List<DeviceInfo> posted = new ArrayList<>();
        LiveEventBus.get(DeviceInfo.class).observeForever(posted::add);
        ActivityController<MainActivity> ui = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = ui.get();
        connect(new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55));
        assertEquals(Arrays.asList(1, 4), init); // "reading data" popup, then closed
        // Model, hardware and version of the first DeviceInfo posted, joined with spaces.
        assertEquals("GTP-7731 HW-1.2 105", posted.get(0).model + " " + posted.get(0).hardware + " " + posted.get(0).version);
        assertEquals("7.40V", ((TextView) screen.findViewById(R.id.tv_voltage)).getText().toString());
        ui.pause().stop().destroy();
    }

    @Test
    public void silentModuleTimesOut() throws Exception {
        // An anonymous subclass whose sendState does nothing, so the module never answers with its
        // state.
        TruckModule mute = connect(new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55) {
            @Override
            public void sendState() {
            }
        });
        Phone.settle(6500); // the wait runs on a real timer
        // The same start as a good connect, but ending in 3 rather than 4, with the invalid-data
        // toast and the module's gatt field left null.
        assertEquals(Arrays.asList(1, 3), init);
        assertEquals("The device sent invalid data", ShadowToast.getTextOfLatestToast());
        assertNull(mute.gatt);
    }

    @Test
    public void writesOnceRetriedOrRepeatedByCommand() throws Exception {
        TruckModule truck = connect(new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55));
        // Clears what connect wrote and posted, so the counts below start from zero.
        truck.received.clear();
        send.clear();
        // This frame gets its checksum from appendCrc, which fills the last four bytes (16 to 19),
        // as the next assertion pins.
        byte[] light = {(byte) 0xBB, 0x03, 1, 0, 2, 0, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        BleCommandSender.appendCrc(light);
        assertArrayEquals(new byte[]{(byte) 0xD9, (byte) 0xBF, 0x03, 0x09}, Arrays.copyOfRange(light, 16, 20));
        BleCommandSender.send(light); // answered at once: one write
        byte[] throttle = light.clone();
        throttle[1] = 12;
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(4, throttle)); // 12: written once
        Phone.settle(300);
        // Two writes in all, one for each frame, so neither was retried.
        assertEquals(2, truck.received.size());
        assertEquals(Arrays.asList(1, 4), send);

        // Flipping the low bit of the last checksum byte leaves a frame whose CRC no longer
        // matches.
        light[19] ^= 1; // the module drops it: three writes, then failure
        BleCommandSender.send(light);
        Phone.settle(4500);
        // 5 = the 2 earlier writes + 3 attempts at the broken frame.
        assertEquals(5, truck.received.size());
        assertEquals(Arrays.asList(1, 4, 1, 3), send);
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(9, throttle));
        Phone.settle(800);
        // The command posted with 9 writes the throttle frame three more times within 800, taking
        // the count from 5 to 8.
        assertEquals(8, truck.received.size());
    }

    @Test
    public void dropsBadFramesAndOutOfRangeFields() {
        // No module is advertised here; the service is created only so its notify callback can be
        // fed frames directly.
        service = Robolectric.buildService(BleService.class).create();
        BleService s = service.get();
        BleNotifyHandler parser = (BleNotifyHandler) s.notifyCallback;
        // esc is a valid frame of type 0x0A, and every bad variant below is derived from it.
        byte[] esc = TruckModule.frame(0x0A, new byte[]{1, 75, 1, 0, 1});
        byte[] badCrc = esc.clone();
        badCrc[19] ^= 1;
        byte[] badHeader = esc.clone();
        badHeader[0] = (byte) 0xBB;
        // The CRC is recomputed, so the header byte is the only thing wrong.
        BleCommandSender.appendCrc(badHeader);
        parser.onCharacteristicChanged(badCrc);
        parser.onCharacteristicChanged(badHeader);
        // One byte short of the 20 the other frames have.
        parser.onCharacteristicChanged(Arrays.copyOf(esc, 19));
        parser.onCharacteristicChanged(null);
        // None of the four bad inputs changed delay from its starting 60.
        assertEquals(60, s.controlEvent.delay);
        parser.onCharacteristicChanged(esc);
        // The valid frame stores its second payload byte, 75, as the delay.
        assertEquals(75, s.controlEvent.delay);
        parser.onCharacteristicChanged(TruckModule.frame(0x0A, new byte[]{0, 91, 0, 0, 2})); // delay 60..90, level 0..1
        // Both delay and level keep the values esc set, so one out-of-range field drops the whole
        // frame.
        assertEquals(75, s.controlEvent.delay);
        assertEquals(1, s.controlEvent.level);

        parser.onCharacteristicChanged(TruckModule.frame(0x07, new byte[]{1, 3, 4})); // mode 3 wants level 5..8
        // Still 0: the rejected version frame changed nothing.
        assertEquals(0, s.versionEvent.first);
        parser.onCharacteristicChanged(TruckModule.frame(0x07, new byte[]{1, 2, 4}));
        assertEquals(2, s.versionEvent.first);
        assertEquals(4, s.versionEvent.second);
        parser.onCharacteristicChanged(TruckModule.frame(0x04, new byte[]{3, 4, 2}));
        // The first and third values are kept, while the 4 in the middle is stored as 0.
        assertArrayEquals(new byte[]{3, 0, 2}, Arrays.copyOf(s.lightData, 3));
    }
}
