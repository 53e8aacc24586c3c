/*
 * Holds settings-screen state as four LiveData of BatterySettings, plus option lists that the
 * update methods use to derive labels and indexes. Each list is built on its first call and then
 * reused. updateChannelMode maps a battery code to its type and its position in the channel list,
 * then looks up the cell-count string. updateTimeout clamps a temperature into the 60–90 °C list.
 */
package com.valdalix.truckelves.ui.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseAndroidViewModel;

import app.battery.BatterySettings;
import app.battery.BatteryType;

import java.util.ArrayList;
import java.util.List;

public class SettingViewModel extends BaseAndroidViewModel {
    public final MutableLiveData<BatterySettings> timeoutLiveData = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> channelLiveData = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> modeLiveData = new MutableLiveData<>();
    public final MutableLiveData<BatterySettings> levelLiveData = new MutableLiveData<>();
    public List<String> temperatureItems;
    public List<BatteryType> batteryTypes;
    public List<List<String>> cellCounts;
    public List<BatterySettings> batteryOptions;

    public SettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Cell-count rows: the first two entries are the same list object ("2","3"), then ("3","4"),
     * then ("6","7","8"). updateChannelMode reads a row by the battery code and also by the type's
     * channel position.
     */
    public List<List<String>> getCellCounts() {
        if (cellCounts == null) {
            cellCounts = new ArrayList<>();
            ArrayList<String> lipoFranceList = new ArrayList<>();
            lipoFranceList.add("2");
            lipoFranceList.add("3");
            ArrayList<String> lipoFullHighList = new ArrayList<>();
            lipoFullHighList.add("3");
            lipoFullHighList.add("4");
            ArrayList<String> lipoHighList = new ArrayList<>();
            lipoHighList.add("6");
            lipoHighList.add("7");
            lipoHighList.add("8");
            cellCounts.add(lipoFranceList);
            cellCounts.add(lipoFranceList);
            cellCounts.add(lipoFullHighList);
            cellCounts.add(lipoHighList);
        }
        return cellCounts;
    }

    public List<BatteryType> getChannelOptions() {
        if (batteryTypes == null) {
            batteryTypes = new ArrayList<>();
            batteryTypes.add(BatteryType.LIPO);
            batteryTypes.add(BatteryType.LIHV);
            batteryTypes.add(BatteryType.LIFE);
            batteryTypes.add(BatteryType.NIMH);
        }
        return batteryTypes;
    }

    public List<BatterySettings> getLevelOptions() {
        if (batteryOptions == null) {
            batteryOptions = new ArrayList<>();
            // Two fixed options whose numeric arguments equal their position in the list, 0 and 1.
            batteryOptions.add(new BatterySettings(app.getString(R.string.menu_yes), 0, 0));
            batteryOptions.add(new BatterySettings(app.getString(R.string.menu_calibration), 1, 1));
        }
        return batteryOptions;
    }

    public List<String> getTimeoutOptions() {
        if (temperatureItems == null) {
            temperatureItems = new ArrayList<>();
            // 31 entries, 60°C through 90°C; entry k reads (60 + k)°C, which updateTimeout relies
            // on when it turns a temperature into an index.
            for (int i = 60; i <= 90; i++) {
                temperatureItems.add(i + "°C");
            }
        }
        return temperatureItems;
    }

    /**
     * Reuses the current LiveData objects when present, so their other fields survive, and sets
     * both LiveData to notify observers.
     */
    public void updateChannelMode(int batteryIndex, int cellIndex) {
        BatterySettings batterySettings = channelLiveData.getValue();
        if (batterySettings == null) {
            batterySettings = new BatterySettings();
        }
        BatteryType batteryType = BatteryType.fromCode(batteryIndex);
        batterySettings.label = batteryType.label;
        batterySettings.value = batteryIndex;
        batterySettings.index = getChannelOptions().indexOf(batteryType);
        channelLiveData.setValue(batterySettings);
        BatterySettings cellSettings = modeLiveData.getValue();
        if (cellSettings == null) {
            cellSettings = new BatterySettings();
        }
        cellSettings.value = cellIndex;
        int beforeIndex = getChannelOptions().indexOf(BatteryType.fromCode(batteryIndex));
        // cellIndex is a cell count, not a position. It is searched as a string in the row, e.g. 7
        // in ("6","7","8") gives 1 and label "7". A count that is absent gives -1, and the get on
        // the next line then throws.
        int cellCountIndex = getCellCounts().get(batteryIndex).indexOf("" + cellIndex);
        cellSettings.label = getCellCounts().get(beforeIndex).get(cellCountIndex);
        cellSettings.index = cellCountIndex;
        modeLiveData.setValue(cellSettings);
    }


    /**
     * value keeps the raw temperature while index and label use the clamped one. For example, 95
     * stores value 95, index 30 and "90°C", and 55 gives index 0 and "60°C".
     */
    public void updateTimeout(int temperature) {
        BatterySettings temperatureSettings = timeoutLiveData.getValue();
        if (temperatureSettings == null) {
            temperatureSettings = new BatterySettings();
        }
        temperatureSettings.value = temperature;
        temperature = temperature > 90 ? 90 : temperature;
        temperature = temperature < 60 ? 60 : temperature;
        temperatureSettings.index = temperature - 60;
        temperatureSettings.label = getTimeoutOptions().get(temperatureSettings.index);
        timeoutLiveData.setValue(temperatureSettings);
    }
}
