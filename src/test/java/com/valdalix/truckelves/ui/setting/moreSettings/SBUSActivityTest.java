package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import connection.BleCommandEvent;
import stubs.truck.TruckModule;
import testsupport.Phone;
import util.BleCommandSender;

@RunWith(RobolectricTestRunner.class)
public class SBUSActivityTest {
    Application app;
    ServiceController<BleService> service;
    List<byte[]> sent = new ArrayList<>();
    Observer<BleCommandEvent> sender = e -> sent.add(e.data);
    SBUSActivity sbus;

    @Before
    public void setUp() {
        app = Phone.ready();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        LiveEventBus.get(BleCommandEvent.class).removeObserver(sender);
    }

    View row(int row) {
        sbus.sbusList.measure(0, 0);
        sbus.sbusList.layout(0, 0, 1080, 5000);
        return sbus.sbusList.getChildAt(row);
    }

    String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    /** Taps the row's value, checks the picker's title and offer, chooses one. */
    void choose(int row, String offered, int index) {
        row(row).findViewById(R.id.sbusValueViewId).performClick();
        assertEquals(text(row, R.id.sbusTitleViewId), ((TextView) sbus.picker.b(com.bigkoo.pickerview.R.id.tvTitle)).getText());
        assertEquals(offered, sbus.viewModel.getChannelList().toString());
        sbus.picker.wheelOptions.wheelView1.setCurrentItem(index);
        sbus.picker.b(com.bigkoo.pickerview.R.id.btnSubmit).performClick();
        Phone.idle(500);
    }

    @Test
    public void showsTheModuleChannelsAndSendsAChoice() {
        j1.a_2.a_3.a.a = null; // the BLE manager outlives a test: BleService sets it up again
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        service = Robolectric.buildService(BleService.class).create();
        sbus = Robolectric.buildActivity(SBUSActivity.class).setup().get();
        Phone.idle(8000);
        // the module maps the twelve slots to codes 0..11
        assertEquals(12, sbus.adapter.getItemCount());
        assertEquals("Channel 5", text(0, R.id.sbusTitleViewId));
        assertEquals("None", text(0, R.id.sbusValueViewId));
        assertEquals("Channel 16", text(11, R.id.sbusTitleViewId));
        assertEquals("SBUS 11", text(11, R.id.sbusValueViewId));

        choose(2, "[None, SBUS 12, SBUS 13, SBUS 14, SBUS 15]", 2);
        assertEquals("SBUS 13", text(2, R.id.sbusValueViewId));
        assertArrayEquals(TruckModule.frame(13, new byte[]{0, 1, 13, 3, 4, 5, 6, 7, 8, 9, 10, 11}), truck.state[13]);
    }

    @Test
    public void unknownCodesAndTheOffer() {
        sbus = Robolectric.buildActivity(SBUSActivity.class).setup().get();
        LiveEventBus.get(BleCommandEvent.class).observeForever(sender);
        LiveEventBus.get("sbus", byte[].class).post(new byte[]{15, 20, 0, -1, 1, 2, 3, 4, 5, 6, 7, 8});
        Phone.idle(10);
        assertEquals("SBUS 15", text(0, R.id.sbusValueViewId));
        assertEquals("None", text(1, R.id.sbusValueViewId));
        assertEquals("None", text(3, R.id.sbusValueViewId));

        // the unused channels, None first; taking None frees the slot's channel
        choose(0, "[None, SBUS 9, SBUS 10, SBUS 11, SBUS 12, SBUS 13, SBUS 14]", 0);
        assertEquals("[None, SBUS 9, SBUS 10, SBUS 11, SBUS 12, SBUS 13, SBUS 14, SBUS 15]",
                sbus.viewModel.getChannelList().toString());
        choose(11, "[None, SBUS 9, SBUS 10, SBUS 11, SBUS 12, SBUS 13, SBUS 14, SBUS 15]", 7);
        // only the chosen slot's code changes in the stored bytes the frame carries
        byte[] frame = {(byte) 0xBB, 13, 0, 20, 0, -1, 1, 2, 3, 4, 5, 6, 7, 15, 0, 0, 0, 0, 0, 0};
        BleCommandSender.appendCrc(frame);
        assertEquals(2, sent.size());
        assertArrayEquals(frame, sent.get(1));
    }
}
