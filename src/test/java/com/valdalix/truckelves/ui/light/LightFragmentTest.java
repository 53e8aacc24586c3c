package com.valdalix.truckelves.ui.light;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.customView.GTRadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class LightFragmentTest {
    ServiceController<BleService> service;
    RecyclerView list;

    @After
    public void close() { // frees the link and the service's bus observer
        service.destroy();
    }

    int[] shown() {
        list.layout(0, 0, 1080, 6000);
        int[] modes = new int[12];
        for (int i = 0; i < 12; i++) {
            modes[i] = ((GTRadioGroup) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rg)).getCheckedId2Tag();
        }
        return modes;
    }

    @Test
    public void showsTheModuleLightsAndSendsTheChoices() {
        Application app = Phone.ready();
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        j1.a_2.a_3.a.a = null; // one BLE manager per process: BleService sets it up for this phone
        service = Robolectric.buildService(BleService.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle(8000);
        main.findViewById(R.id.navigation_light).performClick();
        list = main.lightFragment.recyclerView;
        list.measure(0, 0);
        // 12 named rows with icons, showing the module's light bytes
        assertArrayEquals(new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0}, shown());
        TextView name = list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv);
        assertEquals("Side marker lights", name.getText().toString());
        assertEquals(R.drawable.ic_light_car, Shadows.shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());

        list.findViewHolderForAdapterPosition(1).itemView.findViewWithTag("3").performClick();
        Phone.idle(500);
        // one frame, kept by the module (CRC checked): the 12 states from byte 2
        assertEquals(1, truck.received.stream().filter(f -> f[1] == 4).count());
        assertArrayEquals(TruckModule.frame(4, new byte[]{0, 3, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0}), truck.state[4]);
        main.findViewById(R.id.light_fg_bt_mode_tow).performClick();
        Phone.idle(500);
        assertArrayEquals(TruckModule.frame(4, new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}), truck.state[4]);
        assertArrayEquals(new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, shown());
    }
}
