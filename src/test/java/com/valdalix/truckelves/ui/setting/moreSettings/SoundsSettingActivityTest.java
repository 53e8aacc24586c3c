package com.valdalix.truckelves.ui.setting.moreSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.SeekBar;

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
import model.SoundSettings;
import stubs.truck.TruckModule;
import testsupport.Phone;
import util.BleCommandSender;

@RunWith(RobolectricTestRunner.class)
public class SoundsSettingActivityTest {
    Application app;
    ServiceController<BleService> service;
    List<byte[]> sent = new ArrayList<>();
    Observer<BleCommandEvent> sender = e -> sent.add(e.data);
    SoundsSettingActivity sound;

    @Before
    public void setUp() {
        app = Phone.ready();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        LiveEventBus.get(BleCommandEvent.class).removeObserver(sender);
    }

    @Test
    public void showsTheModuleSoundsAndSendsEachChange() {
        j1.a_2.a_3.a.a = null; // the BLE manager outlives a test: BleService sets it up again
        TruckModule truck = new TruckModule("GTP-7731", "AA:BB:CC:DD:EE:01", -55);
        truck.advertise();
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", truck.mac).commit();
        service = Robolectric.buildService(BleService.class).create();
        sound = Robolectric.buildActivity(SoundsSettingActivity.class).setup().get();
        Phone.idle(8000);
        // the module: start on at 80, stop off, reverse on at 50, horn off at 60
        assertEquals(80, sound.firstLevelBar.getProgress());
        assertFalse(sound.secondLevelBar.seekBar.isEnabled());
        assertTrue(sound.thirdOptionItem.valueView.isEnabled());
        assertFalse(sound.fourthLevelBar.seekBar.isEnabled());
        assertFalse(sound.secondOptionItem.valueView.isEnabled());

        sound.firstOptionItem.valueView.performClick();
        sound.picker.wheelOptions.wheelView1.setCurrentItem(1);
        sound.picker.b(com.bigkoo.pickerview.R.id.btnSubmit).performClick();
        Phone.idle(500);
        assertEquals(app.getString(R.string.sound_tone_two), sound.firstOptionItem.valueView.getText().toString());
        assertArrayEquals(TruckModule.frame(8, new byte[]{1, 80, 0, 100, 1, 1, 50, 0, 0, 0, 60, 0}), truck.state[8]);
        sound.hornSwitch.performClick();
        Phone.idle(500);
        assertTrue(sound.fourthLevelBar.seekBar.isEnabled());
        assertTrue(sound.secondOptionItem.valueView.isEnabled());
        assertArrayEquals(TruckModule.frame(8, new byte[]{1, 80, 0, 100, 1, 1, 50, 0, 1, 0, 60, 0}), truck.state[8]);
    }

    @Test
    public void optionRowsAndFrameLayout() {
        sound = Robolectric.buildActivity(SoundsSettingActivity.class).setup().get();
        LiveEventBus.get(BleCommandEvent.class).observeForever(sender);
        SoundSettings s = new SoundSettings();
        s.startSoundEnable = 11; s.stopSoundToggle = true; s.stopSoundEnable = 22; s.audioCustomOption = 1;
        s.reverseSoundEnable = 33; s.audioEffectiveSoundEnable = true; s.hornToggle = true;
        s.audioVolume = 1; s.audioEffectiveSound = 1;
        LiveEventBus.get(SoundSettings.class).post(s);
        Phone.idle(10);
        assertEquals(app.getString(R.string.sound_volume_high), sound.secondOptionItem.valueView.getText().toString());
        assertEquals(app.getString(R.string.sound_alarm_on), sound.thirdOptionItem.valueView.getText().toString());
        // reverse off: its bar and the alarm row are off
        assertFalse(sound.thirdLevelBar.seekBar.isEnabled());
        assertFalse(sound.thirdOptionItem.valueView.isEnabled());

        // a bar sends on release only
        SeekBar bar = sound.fourthLevelBar.seekBar;
        bar.setProgress(44);
        assertEquals(0, sent.size());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        byte[] frame = {(byte) 0xBB, 8, 0, 11, 1, 22, 1, 0, 33, 1, 1, 1, 44, 1, 0, 0, 0, 0, 0, 0};
        BleCommandSender.appendCrc(frame);
        assertEquals(1, sent.size());
        assertArrayEquals(frame, sent.get(0));
    }
}
