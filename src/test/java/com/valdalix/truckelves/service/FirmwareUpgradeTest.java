package com.valdalix.truckelves.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.customView.FirmwareUpdatePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
    static final File SERVED = new File("stubs/data/www.firmware.example/truckElves/firmware/hgcs_110.gtp");
    SharedPreferences prefs;
    TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
    BleService service;
    ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        DataServer.start();
        prefs = Phone.ready().getSharedPreferences("config", 0);
        ToastUtils.currentActivity = null;
        ToastUtils.toast = null;
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.onDestroy();
        }
        RxJavaPlugins.reset();
    }

    @Test
    public void firmwareRowUpgradesTheModule() throws Exception {
        j1.a_2.a_3.a.a = null;
        truck.advertise();
        prefs.edit().putString("ConnectDevice", truck.mac).commit();
        MainActivity main = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        until(() -> main.settingFragment.deviceInfo.version == 105);
        main.bottomNavigation.setSelectedItemId(R.id.navigation_setting);
        main.settingFragment.itemFirmware.performClick();
        until(() -> popup(main, ConfirmPopupView.class) != null);
        ConfirmPopupView confirm = popup(main, ConfirmPopupView.class);
        assertEquals("New firmware version: V1.1.0", confirm.D.toString());
        assertEquals("Smoother throttle response" + System.lineSeparator() + "New horn sound", confirm.E.toString());
        List<String> shown = new ArrayList<>();
        Observer<InitState> progress = state -> {
            FirmwareUpdatePopup view = popup(main, FirmwareUpdatePopup.class);
            shown.add(state.state + (view == null ? "" : " " + view.percentText.getText()));
        };
        LiveEventBus.get("FirmwareUpdateState", InitState.class).observeForever(progress);
        confirm.confirmButton.performClick();
        // downloaded and noted, then the 0x11 handshake: the module goes into its boot loader
        until(() -> truck.boot);
        assertEquals(DownloadUtils.fileMd5(SERVED.getPath()), prefs.getString("FirmwareMD5", null));
        assertEquals(prefs.getString("FirmwareMD5", null), DownloadUtils.fileMd5(prefs.getString("FirmwarePath", null)));
        // 3 s later the app is back, the boot loader reports 0x20 state 1 and takes the frames
        until(() -> !truck.boot);
        LiveEventBus.get("FirmwareUpdateState", InitState.class).removeObserver(progress);
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), truck.firmware.toByteArray());
        assertEquals(string(R.string.firmware_success), toast());
        assertEquals("1 0%", shown.get(0));
        assertTrue(shown.contains("2 50%"));
        assertEquals("4", shown.get(shown.size() - 1));
        until(() -> service.deviceInfo.version == 110);
    }

    @Test
    public void storedFileIsCheckedThenSplitIntoNumberedFrames() throws Exception {
        File file = firmware();
        prefs.edit().putString("FirmwarePath", file.getPath()).putString("FirmwareMD5", "0").commit();
        truck.boot = true;
        service = Phone.connect(truck);
        until(() -> string(R.string.upgrade_initiate_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, frames(0x14).size());
        // the right file this time: the link comes back and the upgrade runs
        prefs.edit().putString("FirmwareMD5", DownloadUtils.fileMd5(file.getPath())).commit();
        truck.linkLost();
        until(() -> string(R.string.firmware_success).equals(ShadowToast.getTextOfLatestToast()));
        List<byte[]> data = frames(0x14);
        assertEquals(3, data.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(4, le(data.get(i), 2));
            assertEquals(i < 2 ? 8 : 4, le(data.get(i), 4));
            assertEquals(i, le(data.get(i), 6));
        }
        assertEquals(20, le(frames(0x15).get(0), 2));
        assertEquals(3, le(frames(0x15).get(0), 6));
        assertArrayEquals(Files.readAllBytes(file.toPath()), truck.firmware.toByteArray());
    }

    @Test
    public void eachFrameWaitsTenSecondsForItsAcknowledgement() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        service = Phone.connect(truck);
        BleService.startFirmwareUpgrade(service, firmware().getPath());
        until(() -> frames(0x14).size() == 1);
        // the module is not in boot mode: the test acknowledges; a bad acknowledgement repeats the frame
        truck.send(TruckModule.frame(0x14, new byte[7]));
        until(() -> frames(0x14).size() == 2);
        assertEquals(0, le(frames(0x14).get(1), 6));
        truck.send(TruckModule.frame(0x14, new byte[]{0, 0, 0, 0, 0, 0, 0x10}));
        until(() -> frames(0x14).size() == 3);
        assertEquals(1, le(frames(0x14).get(2), 6));
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        Phone.idle(100);
        assertEquals(2, service.firmwareState.state);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Phone.idle(100);
        assertEquals(3, service.firmwareState.state);
        assertEquals(string(R.string.firmware_fail), ShadowToast.getTextOfLatestToast());
        until(() -> truck.gatt == null);
    }

    /** 20 bytes: two full data frames and one of 4 bytes. */
    static File firmware() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fw.gtp");
        Files.write(file.toPath(), "HGCS firmware image.".getBytes());
        return file;
    }

    List<byte[]> frames(int command) {
        return truck.received.stream().filter(f -> (f[1] & 0xFF) == command).collect(Collectors.toList());
    }

    static int le(byte[] frame, int at) {
        return frame[at] & 0xFF | (frame[at + 1] & 0xFF) << 8;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static <T> T popup(MainActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    static String toast() {
        return ToastUtils.toast == null ? null : String.valueOf(((android.widget.TextView) ToastUtils.toast.getView()).getText());
    }

    /** Runs the phone until done (background work, 200 ms of its clock a round), binding BleService as MainActivity asks. */
    void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Phone.settle(50);
            Phone.idle(200);
            if (service == null && !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
                service = Robolectric.buildService(BleService.class).create().get();
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
