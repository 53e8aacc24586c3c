/*
 * Holds the sound settings screen state: three LiveData holders for tone, volume and alarm
 * choices, and three two-entry option lists read from string resources. Each list is built on
 * first access and the same instance is reused after that. The LiveData holders start empty, and
 * nothing here fills them.
 */
package com.valdalix.truckelves.ui.setting.moreSettings.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseAndroidViewModel;

import item.BatterySettings;

import java.util.ArrayList;
import java.util.List;

public class SoundViewModel extends BaseAndroidViewModel {
    public MutableLiveData<BatterySettings> toneLive = new MutableLiveData<>();
    public MutableLiveData<BatterySettings> volumeLive = new MutableLiveData<>();
    public MutableLiveData<BatterySettings> alarmLive = new MutableLiveData<>();

    public SoundViewModel(@NonNull Application application) {
        super(application);
    }

    public List<String> volumeOptions;
    public List<String> alarmOptions;
    public List<String> toneOptions;

    public List<String> getVolumeOptions() {
        if (volumeOptions == null) {
            volumeOptions = new ArrayList<>();
            // The order is low, then high, so index 0 is low.
            volumeOptions.add(app.getString(R.string.sound_volume_low));
            volumeOptions.add(app.getString(R.string.sound_volume_high));
        }
        return volumeOptions;
    }

    public List<String> getAlarmOptions() {
        if (alarmOptions == null) {
            alarmOptions = new ArrayList<>();
            // The order is off, then on, so index 0 is off and index 1 is on.
            alarmOptions.add(app.getString(R.string.sound_alarm_off));
            alarmOptions.add(app.getString(R.string.sound_alarm_on));
        }
        return alarmOptions;
    }

    public List<String> getToneOptions() {
        if (toneOptions == null) {
            toneOptions = new ArrayList<>();
            // The tone list also holds two entries, in resource order: tone one, then tone two.
            toneOptions.add(app.getString(R.string.sound_tone_one));
            toneOptions.add(app.getString(R.string.sound_tone_two));
        }
        return toneOptions;
    }
}
