package com.valdalix.truckelves.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.customView.FirmwareUpdatePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.truck.TruckModule;
import testsupport.DataServer;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScratchFwTest {
    static <T> T popup(android.app.Activity a, Class<T> type) {
        ViewGroup c = a.findViewById(android.R.id.content);
        for (int i = 0; i < c.getChildCount(); i++) if (type.isInstance(c.getChildAt(i))) return type.cast(c.getChildAt(i));
        return null;
    }
    static String toast() {
        return ToastUtils.toast == null ? null : String.valueOf(((TextView) ToastUtils.toast.getView()).getText());
    }
    ServiceController<BleService> ble;
    Application app;
    void step(long ms) throws Exception {
        Phone.settle(100);
        Phone.idle(ms);
        if (ble == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
            ble = Robolectric.buildService(BleService.class).create();
        }
    }
    int count(TruckModule t, int cmd) { int n = 0; for (byte[] b : t.received) if ((b[1] & 0xFF) == cmd) n++; return n; }

    @Test
    public void explore() throws Exception {
        DataServer.start();
        app = Phone.ready();
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 20; i++) step(500);
        System.out.println("BLE=" + ble + " notifying=" + truck.notifying + " received=" + truck.received.size() + " ver=" + main.settingFragment.deviceInfo.version + " toast=" + toast());
        main.bottomNavigation.setSelectedItemId(R.id.navigation_setting);
        step(100);
        main.settingFragment.itemFirmware.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG=" + d + " toast=" + toast());
        for (int i = 0; i < 20 && d != null && d.isShowing(); i++) Phone.settle(250);
        ConfirmPopupView p = popup(main, ConfirmPopupView.class);
        System.out.println("POPUP=" + (p == null ? null : p.D + " / " + p.E) + " toast=" + toast());
        p.confirmButton.performClick();
        for (int i = 0; i < 10; i++) { Phone.settle(200); if (count(truck, 0x11) > 0) break; }
        System.out.println("PREFS=" + app.getSharedPreferences("config", 0).getAll() + " 0x11=" + count(truck, 0x11) + " toast=" + toast());
        for (int i = 0; i < 10; i++) step(500);
        System.out.println("after 5s: boot=" + truck.boot + " notifying=" + truck.notifying + " toast=" + toast() + " 0x14=" + count(truck, 0x14));
        FirmwareUpdatePopup fp = null;
        for (int i = 0; i < 200 && count(truck, 0x15) == 0; i++) {
            step(50);
            if (fp == null) fp = popup(main, FirmwareUpdatePopup.class);
            if (i % 20 == 0) System.out.println("  0x14=" + count(truck, 0x14) + " popup=" + (fp == null ? null : fp.percentText.getText() + " " + fp.k()));
        }
        System.out.println("0x14=" + count(truck, 0x14) + " 0x15=" + count(truck, 0x15) + " fw=" + truck.firmware.size() + " boot=" + truck.boot);
        step(100);
        System.out.println("RESULT toast=" + toast() + " popup=" + (fp == null ? null : fp.k()));
        for (int i = 0; i < 20; i++) step(500);
        System.out.println("AFTER notifying=" + truck.notifying + " ver=" + ble.get().deviceInfo.version + " frag=" + main.settingFragment.deviceInfo.version + " toast=" + toast());
        Phone.settle(11000);
        step(100);
        System.out.println("AFTER 11s toast=" + toast() + " notifying=" + truck.notifying);
    }
}
