/*
 * Supplies option lists and selection holders for the ESC settings screen. Numeric lists are
 * generated on first access: angles 0° to 30° (31 entries), seconds 5s to 60s and amperes 5A to
 * 60A (56 entries each). Text lists come from string resources. getSelectedSetting builds its
 * initial value from the delay stored in AppState by matching it against the seconds list. The
 * five final LiveData fields start with no value.
 */
package com.valdalix.truckelves.ui.setting.moreSettings.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseAndroidViewModel;

import app.battery.BatterySettings;

import java.util.ArrayList;
import java.util.List;

import state.AppState;

public class EscSettingViewModel extends BaseAndroidViewModel {
    public List<String> typeOptions;
    public List<String> brakeOptions;
    public List<String> modeOptions;
    public List<String> secondOptions;
    public List<String> ampereOptions;
    public List<String> angleOptions;
    public EscSettingViewModel(@NonNull Application application) {
        super(application);
    }
    public MutableLiveData<BatterySettings> selectedSetting;
    /**
     * These holders are created empty and never filled here; observers see no value until
     * something else sets one.
     */
    public final MutableLiveData<BatterySettings> sensorSetting = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> timingSetting = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> startSetting = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> limitSetting = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> protectSetting = new MutableLiveData<>();

    public List<String> getAngleOptions() {
        if (angleOptions == null) {
            angleOptions = new ArrayList<>();
            for (int i=0;i<=30;i++) {
                angleOptions.add(i+"°");
            }
        }
        return angleOptions;
    }

    public MutableLiveData<BatterySettings> getSelectedSetting() {
        if (selectedSetting == null) {
            selectedSetting = new MutableLiveData<>();
            BatterySettings settings = new BatterySettings();
            // The delay must lie between 5 and 60, because the index from indexOf is passed
            // straight to get. For example, 20 gives "20s", index 15 and label "20s".
            int time = AppState.getInstance().getSettings().delaySeconds;
            settings.value = time;
            // Matching is by the exact text, so the number and the "s" suffix must match how
            // getSecondOptions builds its entries.
            settings.index = getSecondOptions().indexOf(time + "s");
            settings.label = getSecondOptions().get(settings.index);
            selectedSetting.setValue(settings);
        }
        return selectedSetting;
    }

    public List<String> getSecondOptions() {
        if (secondOptions == null) {
            secondOptions = new ArrayList<>();
            // Index i - 5 holds "is"; for example, index 0 is "5s" and index 55 is "60s".
            for (int i=5;i<=60;i++) {
                secondOptions.add(i+"s");
            }
        }
        return secondOptions;
    }

    public List<String> getTypeOptions() {
        if (typeOptions == null) {
            typeOptions = new ArrayList<>();
            typeOptions.add(app.getString(R.string.esc_type_brushless));
            typeOptions.add(app.getString(R.string.esc_type_brushed));
        }
        return typeOptions;
    }

    public List<String> getBrakeOptions() {
        if (brakeOptions == null) {
            brakeOptions = new ArrayList<>();
            brakeOptions.add(app.getString(R.string.esc_brake_disabled));
            brakeOptions.add(app.getString(R.string.esc_brake_weak));
            brakeOptions.add(app.getString(R.string.esc_brake_strong));
        }
        return brakeOptions;
    }

    public List<String> getModeOptions() {
        if (modeOptions == null) {
            modeOptions = new ArrayList<>();
            modeOptions.add(app.getString(R.string.esc_mode_forward_brake));
            modeOptions.add(app.getString(R.string.esc_mode_forward_reverse));
        }
        return modeOptions;
    }

    public List<String> getAmpereOptions() {
        if (ampereOptions == null) {
            ampereOptions = new ArrayList<>();
            // Same 5 to 60 range as the seconds list, but with an "A" suffix, so index 0 is "5A".
            for (int i=5;i<=60;i++) {
                ampereOptions.add(i+"A");
            }
        }
        return ampereOptions;
    }
}
