package com.valdalix.truckelves;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valdalix.truckelves.service.BleService;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import init.InitState;
import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScratchPwTest {
    static void dump(MainActivity a, String tag) {
        ViewGroup content = a.findViewById(android.R.id.content);
        StringBuilder sb = new StringBuilder(tag + " popups:");
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            sb.append(" ").append(v.getClass().getSimpleName());
            if (v instanceof BasePopupView) {
                TextView t = v.findViewById(R.id.title);
                if (t != null) sb.append("[").append(t.getText()).append("]");
            }
        }
        System.out.println(sb);
    }

    @Test
    public void explore() throws Exception {
        Application app = Phone.ready();
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.password = "4321";
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        LiveEventBus.get("BleInitState", InitState.class).observeForever(e -> System.out.println("INIT " + e.state + " " + e.text));
        LiveEventBus.get("BleSendState", InitState.class).observeForever(e -> System.out.println("SEND " + e.state + " " + e.showLoading));
        LiveEventBus.get(event.PasswordStateEvent.class).observeForever(e -> System.out.println("PW " + e.state));
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        BleService service = Robolectric.buildService(BleService.class).create().get();
        Phone.idle(300);
        dump(a, "t300");
        Phone.idle(3000);
        dump(a, "t3300");
        for (byte[] r : truck.received) System.out.println("recv " + p1.c_2.a(r));
        System.out.println("voltage " + ((TextView) a.findViewById(R.id.tv_voltage)).getText());
        // bad crc frame
        byte[] bad = TruckModule.frame(0x0A, new byte[]{1, 85, 1, 1, 1});
        bad[19] ^= 1;
        truck.send(bad);
        Phone.idle(100);
        System.out.println("delay after bad " + service.controlEvent.delay);
        truck.send(TruckModule.frame(0x0A, new byte[]{1, 85, 1, 1, 1}));
        Phone.idle(100);
        System.out.println("delay after good " + service.controlEvent.delay);
        BasePopupView dlg = a.findViewById(android.R.id.content) == null ? null : null;
        ViewGroup content = a.findViewById(android.R.id.content);
        EditText edt = content.findViewById(R.id.edt);
        if (edt != null) {
            TextView ok = content.findViewById(R.id.btn_right);
            edt.setText("43");
            System.out.println("ok enabled at 2 " + ok.isEnabled());
            edt.setText("4321");
            System.out.println("ok enabled at 4 " + ok.isEnabled());
            ok.performClick();
            Phone.idle(3000);
            dump(a, "after pw");
            for (byte[] r : truck.received) System.out.println("recv " + p1.c_2.a(r));
            System.out.println("keys " + truck.keys);
        }
    }
}
