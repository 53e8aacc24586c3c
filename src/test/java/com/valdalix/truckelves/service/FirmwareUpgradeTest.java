/*
 * Tests the firmware upgrade in two ways: from the settings row through download, handshake and
 * data frames, and the per-frame acknowledgement timeout. DataServer serves the firmware file.
 * until() alternates real and looper time, and creates BleService itself once MainActivity has
 * bound it, so service stays null until then. Frames sent to the stub module are filtered by
 * command byte and read as little-endian 16-bit fields. tearDown resets RxJavaPlugins so a
 * TestScheduler installed by one test does not carry over.
 */
package com.valdalix.truckelves.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.customView.FirmwareUpdatePopup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import init.InitState;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.truck.TruckModule;
import testsupport.DataServer;
import testsupport.Phone;
import utils.DownloadUtils;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    Application app;
    TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
    BleService service;
    ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        DataServer.start();
        app = Phone.ready();
        ToastUtils.currentActivity = null; // toasts of a test without screens go to ShadowToast
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.onDestroy();
        RxJavaPlugins.reset();
    }

    @Test
    public void firmwareRowUpgradesTheModule() throws Exception {
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        MainActivity main = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The settings page must have read version 105 from the module before the firmware row is
        // tapped.
        until(() -> main.settingFragment.deviceInfo.version == 105);
        main.bottomNavigation.setSelectedItemId(R.id.navigation_setting);
        main.settingFragment.itemFirmware.performClick();
        // The popup appears some time after the click, so until keeps polling for it to be added
        // to content.
        until(() -> popup(main, ConfirmPopupView.class) != null);
        ConfirmPopupView confirm = popup(main, ConfirmPopupView.class);
        assertEquals("New firmware version: V1.1.0", confirm.title.toString());
        List<String> shown = new ArrayList<>();
        // Each state is recorded with the progress popup's percent text when one is shown, giving
        // entries like "1 0%" or "2 50%"; the final "4" has no popup.
        Observer<InitState> progress = state -> {
            FirmwareUpdatePopup view = popup(main, FirmwareUpdatePopup.class);
            shown.add(state.state + (view == null ? "" : " " + view.percentText.getText()));
        };
        LiveEventBus.get("FirmwareUpdateState", InitState.class).observeForever(progress);
        confirm.confirmButton.performClick();
        // downloaded and noted, then the 0x11 handshake sends the module into its boot loader
        until(() -> truck.boot);
        File served = new File("stubs/data/www.firmware.example/truckElves/firmware/hgcs_110.gtp");
        // Matching the MD5 of the served file against the file at FirmwarePath shows that the
        // download is complete and its path was saved.
        assertEquals(DownloadUtils.fileMd5(served.getPath()), DownloadUtils.fileMd5(app.getSharedPreferences("config", 0).getString("FirmwarePath", "")));
        // 3 s later the app is back, the boot loader reports 0x20 state 1 and takes the frames
        until(() -> !truck.boot);
        LiveEventBus.get("FirmwareUpdateState", InitState.class).removeObserver(progress);
        // The bytes the module collected must equal the served file exactly.
        assertArrayEquals(Files.readAllBytes(served.toPath()), truck.firmware.toByteArray());
        // 512 data frames of 8 bytes numbered from 0, each giving the count (final frame included)
        List<byte[]> data = frames(0x14);
        assertEquals(512, data.size());
        for (int i = 0; i < 512; i++) {
            assertEquals(Arrays.asList(513, 8, i), Arrays.asList(le(data.get(i), 2), le(data.get(i), 4), le(data.get(i), 6)));
        }
        // The single 0x15 frame carries 4096 at byte 2 (512 frames × 8 bytes) and 512 at byte 6,
        // while each data frame above carries 513.
        assertEquals(Arrays.asList(4096, 512), Arrays.asList(le(frames(0x15).get(0), 2), le(frames(0x15).get(0), 6)));
        assertEquals("1 0%", shown.get(0));
        assertTrue(shown.contains("2 50%"));
        assertEquals("4", shown.get(shown.size() - 1));
        // After the module leaves the boot loader, the service reads the new version 110.
        until(() -> service.deviceInfo.version == 110);
    }

    @Test
    public void eachFrameWaitsTenSecondsForItsAcknowledgement() throws Exception {
        // With the computation scheduler replaced, the test steps the acknowledgement timer by
        // hand while everything else runs on the looper.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        service = Phone.connect(truck);
        File firmware = new File(app.getFilesDir(), "fw.gtp");
        // Twenty zero bytes make three 8-byte frames (8 + 8 + 4), so a second frame can follow the
        // first.
        Files.write(firmware.toPath(), new byte[20]);
        BleService.startFirmwareUpgrade(service, firmware.getPath());
        until(() -> frames(0x14).size() == 1);
        // not in boot mode, the module leaves the acknowledgements to the test: a bad one repeats the frame
        truck.send(TruckModule.frame(0x14, new byte[7]));
        until(() -> frames(0x14).size() == 2);
        // The repeated frame still carries number 0.
        assertEquals(0, le(frames(0x14).get(1), 6));
        // This acknowledgement, with 0x10 in its last byte, moves the sender on to frame 1.
        truck.send(TruckModule.frame(0x14, new byte[]{0, 0, 0, 0, 0, 0, 0x10}));
        until(() -> frames(0x14).size() == 3);
        assertEquals(1, le(frames(0x14).get(2), 6));
        // Nine seconds without an acknowledgement for frame 1 leave state 2; the tenth second
        // brings state 3, the failure toast and the disconnect.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        Phone.idle(100);
        assertEquals(2, service.firmwareState.state);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Phone.idle(100);
        assertEquals(3, service.firmwareState.state);
        assertEquals(app.getString(R.string.firmware_fail), ShadowToast.getTextOfLatestToast());
        until(() -> truck.gatt == null);
    }

    List<byte[]> frames(int command) {
        // The & 0xFF makes command bytes of 0x80 and above compare correctly with the int
        // argument.
        return truck.received.stream().filter(f -> (f[1] & 0xFF) == command).collect(Collectors.toList());
    }

    static int le(byte[] frame, int at) {
        // Reads a little-endian 16-bit value whose low byte is frame[at]. For example, bytes 0x01,
        // 0x02 give 0x0201 = 513.
        return frame[at] & 0xFF | (frame[at + 1] & 0xFF) << 8;
    }

    static <T> T popup(MainActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        return null;
    }

    /** Runs the phone until done, binding BleService as MainActivity asks. */
    void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms real time and 200 ms looper time, about 20 s of looper time
        // in all. After that the assertion fails the test if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Phone.settle(50);
            Phone.idle(200);
            // The service is created only once, when MainActivity first has a bound connection;
            // after that service is non-null for later checks and for tearDown.
            if (service == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
                service = Robolectric.buildService(BleService.class).create().get();
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
