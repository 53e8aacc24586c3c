/*
 * Checks the light page against a connected stub module. The twelve rows must show the module's
 * light bytes, a row choice or the tow button must send one command-4 frame that the module
 * stores, and DividerItemDecoration must space a horizontal list. shown() lays out a tall list and
 * reads each row's checked value. send() taps, waits for a frame and counts the command-4 frames
 * received so far.
 */
package com.valdalix.truckelves.ui.light;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.customView.GTRadioGroup;
import com.valdalix.truckelves.ui.light.adapter.DividerItemDecoration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.truck.TruckModule;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class LightFragmentTest {
    TruckModule truck;
    BleService service;
    RecyclerView list;

    @After
    public void close() {
        service.onDestroy();
    }

    int[] shown() {
        // A 6000 px high layout binds all 12 rows at once, so findViewHolderForAdapterPosition
        // finds a holder for each of them.
        list.layout(0, 0, 1080, 6000);
        int[] modes = new int[12];
        for (int i = 0; i < 12; i++) {
            modes[i] = ((GTRadioGroup) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rg)).getCheckedId2Tag();
        }
        return modes;
    }

    long send(Runnable tap) throws InterruptedException { // the frame goes out on a background timer
        int before = truck.received.size();
        tap.run();
        // Up to 100 waits of 20 ms real time for a new frame; if none arrives, the count simply
        // stays as it was.
        for (int i = 0; i < 100 && truck.received.size() == before; i++) Phone.settle(20);
        Phone.idle(100);
        // f[1] is compared as a signed byte, which works because 4 is below 0x80.
        return truck.received.stream().filter(f -> f[1] == 4).count();
    }

    @Test
    public void showsTheModuleLightsAndSendsTheChoices() throws Exception {
        Phone.ready();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:32", -55);
        service = Phone.connect(truck);
        main.findViewById(R.id.navigation_light).performClick();
        list = main.lightFragment.recyclerView;
        list.measure(0, 0);
        // 12 named rows with icons, showing the module's light bytes
        assertArrayEquals(new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0}, shown());
        // Row 9's name and its left icon come from the adapter's fixed row list.
        TextView name = list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv);
        assertEquals("Side marker lights", name.getText().toString());
        assertEquals(R.drawable.ic_light_car, Shadows.shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());

        // one frame per choice, kept by the module (CRC checked): the 12 states from byte 2
        assertEquals(1, send(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewWithTag("3").performClick()));
        // Tapping tag "3" in row 1 changes only the second byte, so 0,1,2,3,... becomes
        // 0,3,2,3,...
        assertArrayEquals(TruckModule.frame(4, new byte[]{0, 3, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0}), truck.state[4]);
        assertEquals(2, send(() -> main.findViewById(R.id.light_fg_bt_mode_tow).performClick()));
        // The tow button sets all twelve states to 2 in one frame, bringing the count to 2.
        assertArrayEquals(TruckModule.frame(4, new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}), truck.state[4]);
        // The rows redisplay the new values, so the list follows what was sent.
        assertArrayEquals(new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, shown());

        // the same decoration on a horizontal list keeps the regular gap after each item
        Rect gap = new Rect();
        // getItemOffsets is called directly with a fresh State, outside the list's own
        // decorations, to read the gap for one item.
        new DividerItemDecoration(main, LinearLayout.HORIZONTAL).getItemOffsets(gap, list.getChildAt(0), list, new RecyclerView.State());
        // For HORIZONTAL orientation the gap goes on the right edge and equals margin_45 in
        // pixels.
        assertEquals(main.getResources().getDimensionPixelOffset(R.dimen.margin_45), gap.right);
    }
}
