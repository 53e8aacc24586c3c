package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import com.valdalix.truckelves.ui.setting.moreSettings.viewModel.SBUSViewModel;

import sbus.SbusChannel;
import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class SBUSActivityTest {
    SBUSActivity sbus;

    View view(int row) {
        sbus.sbusList.measure(0, 0);
        sbus.sbusList.layout(0, 0, 1080, 5000);
        return sbus.sbusList.getChildAt(row);
    }

    /** The row's title and value. */
    String row(int row) {
        View v = view(row);
        return ((TextView) v.findViewById(R.id.sbusTitleViewId)).getText() + "=" + ((TextView) v.findViewById(R.id.sbusValueViewId)).getText();
    }

    /** Taps the row's value, checks the picker's title and offer, chooses one. */
    void choose(int row, String offered, int index) throws InterruptedException {
        view(row).findViewById(R.id.sbusValueViewId).performClick();
        assertTrue(row(row).startsWith(((TextView) sbus.picker.findViewById(com.bigkoo.pickerview.R.id.tvTitle)).getText() + "="));
        assertEquals(offered, sbus.viewModel.getChannelList().toString());
        sbus.picker.wheelOptions.wheelView1.setCurrentItem(index);
        sbus.picker.findViewById(com.bigkoo.pickerview.R.id.btnSubmit).performClick();
        Phone.settle(300); // writes go out on a timer
    }

    @Test
    public void showsTheModuleChannelsAndSendsAChoice() throws InterruptedException {
        Phone.ready();
        var truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:0D", -55);
        var service = Phone.connect(truck);
        sbus = Robolectric.buildActivity(SBUSActivity.class).setup().get();
        // the module maps the twelve slots to codes 0..11
        assertEquals("Channel 5=None", row(0));
        assertEquals("Channel 16=SBUS 11", row(11));

        // before the module's bytes come the list holds each slot's own channel
        assertEquals(SbusChannel.SBUS1, new SBUSViewModel(sbus.getApplication()).getChannelsLive().getValue().get(1));
        choose(2, "[None, SBUS 12, SBUS 13, SBUS 14, SBUS 15]", 2);
        assertEquals("Channel 7=SBUS 13", row(2));
        assertArrayEquals(TruckModule.frame(13, new byte[]{0, 1, 13, 3, 4, 5, 6, 7, 8, 9, 10, 11}), truck.state[13]);

        // a code no channel has shows None; choosing None frees the slot's channel
        LiveEventBus.get("sbus", byte[].class).post(new byte[]{15, 20, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        Phone.idle(10);
        assertEquals("Channel 6=None", row(1));
        choose(0, "[None, SBUS 10, SBUS 11, SBUS 12, SBUS 13, SBUS 14]", 0);
        assertEquals("[None, SBUS 10, SBUS 11, SBUS 12, SBUS 13, SBUS 14, SBUS 15]", sbus.viewModel.getChannelList().toString());
        service.onDestroy();
    }
}
