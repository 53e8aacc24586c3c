/*
 * Shows and edits the sound settings of a connected device through five switches, four seek bars
 * and three list items whose values live in the shared AppState sound settings. A sticky
 * SoundSettings event and onCreate both feed applySettings. It mirrors a settings object onto the
 * controls and into the three LiveData items of SoundViewModel, and the observers of those items
 * write the chosen text into the list items. Every user change (a switch, a released seek bar or a
 * picker choice) first writes one field of AppState.getInstance().getBoatSoundSettings() and then
 * calls sendSettingsToDevice. That method rebuilds a 20-byte command from the whole settings
 * object and hands it to BleCommandSender. One lazily built picker is shared by all three list
 * items.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.ui.customView.GTItemMore;
import com.valdalix.truckelves.ui.customView.GTSeekBarLayout;
import com.valdalix.truckelves.ui.customView.GTSwitch;
import com.valdalix.truckelves.ui.setting.moreSettings.viewModel.SoundViewModel;
import com.jeremyliao.liveeventbus.LiveEventBus;

import item.BatterySettings;

import model.SoundSettings;

import state.AppState;

import util.BleCommandSender;

/**
 * Acts as its own listener for the switches, seek bars and list items, and tells the sources apart
 * by view id.
 */
public class SoundsSettingActivity extends BaseBleActivity implements GTItemMore.ValueClickListener, CompoundButton.OnCheckedChangeListener, GTSeekBarLayout.ProgressListener {

    /**
     * Index every picker wheel is reset to before a new option list is loaded.
     */
    private static final int DEFAULT_INDEX = 0;

    public GTSwitch startSwitch, stopSwitch, reverseSwitch, sideSwitch, hornSwitch;
    public GTSeekBarLayout firstLevelBar, secondLevelBar, thirdLevelBar, fourthLevelBar;
    public GTItemMore firstOptionItem, secondOptionItem, thirdOptionItem;
    /**
     * Built on the first call to getPicker and reused for the tone, volume and alarm lists; only
     * the list and the selection change between uses.
     */
    public OptionsPickerView<String> picker;
    /**
     * Holds the tone, alarm and volume LiveData items and their option lists. It is assigned in
     * initData, so applySettings and the picker listener need initData to have run.
     */
    public SoundViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sound_settings;
    }

    @Override
    public int getScrollViewId() {
        return com.google.android.material.R.id.scrollView;
    }

    @Override
    public int getToolbarId() {
        return R.id.soundsToolbarId;
    }

    @Override
    public void initViews() {
        // The pairings used elsewhere are: startSwitch governs firstLevelBar, stopSwitch governs
        // secondLevelBar, reverseSwitch governs thirdLevelBar and thirdOptionItem, and hornSwitch
        // governs fourthLevelBar and secondOptionItem. sideSwitch governs no other view.
        startSwitch = findViewById(R.id.startSwitchId);
        stopSwitch = findViewById(R.id.stopSwitchId);
        reverseSwitch = findViewById(R.id.reverseSwitchId);
        sideSwitch = findViewById(R.id.sideSwithchId);
        hornSwitch = findViewById(R.id.hornCustomId);

        firstLevelBar = findViewById(R.id.firstSeekBarId);
        secondLevelBar = findViewById(R.id.secondSeekBarId);
        thirdLevelBar = findViewById(R.id.thirdSeekBarId);
        fourthLevelBar = findViewById(R.id.fourthSeekBarId);

        firstOptionItem = findViewById(R.id.itemSethicOptionId);
        secondOptionItem = findViewById(R.id.itemSoundVolumeId);
        thirdOptionItem = findViewById(R.id.itemSelectionOptionId);

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SoundViewModel.class);
    }

    @Override
    public void bindListeners() {
        hornSwitch.setOnCheckedChangeListener(this);
        startSwitch.setOnCheckedChangeListener(this);
        reverseSwitch.setOnCheckedChangeListener(this);
        stopSwitch.setOnCheckedChangeListener(this);
        sideSwitch.setOnCheckedChangeListener(this);

        firstLevelBar.setOnGTSeekbarChangeListener(this);
        secondLevelBar.setOnGTSeekbarChangeListener(this);
        thirdLevelBar.setOnGTSeekbarChangeListener(this);
        fourthLevelBar.setOnGTSeekbarChangeListener(this);

        firstOptionItem.setOnValueClickListener(this);
        secondOptionItem.setOnValueClickListener(this);
        thirdOptionItem.setOnValueClickListener(this);

        // Each observer copies the chosen option's text into its item, so setting toneLive,
        // alarmLive or volumeLive, from applySettings or the picker listener, is all it takes to
        // update the labels.
        viewModel.toneLive.observe(this, toneOption -> {
            firstOptionItem.setValue(toneOption.value);
        });
        viewModel.alarmLive.observe(this, alarmOption -> {
            thirdOptionItem.setValue(alarmOption.value);
        });
        viewModel.volumeLive.observe(this, volumeOption -> {
            secondOptionItem.setValue(volumeOption.value);
        });

        // observeSticky also delivers the most recently posted SoundSettings as soon as
        // observation starts, so a value posted before this screen opened is still applied. The
        // result of data.copy() then becomes the shared settings in AppState.
        LiveEventBus.get(SoundSettings.class)
                .observeSticky(this, data -> {
                    applySettings(data);
                    AppState.getInstance().boatSoundSettings = data.copy();
                });
    }

    @Override
    public void setupImmersionBar() {
        super.setupImmersionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // toolbar comes from the base class; its navigation arrow closes the screen.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Builds the picker once and returns the same instance on later calls. Its select listener
     * works out which list was open from the id of the view passed to show. It stores the picked
     * index as both checkedIndex and defaultIndex, together with the option text, in the matching
     * LiveData, copies the index into AppState and sends the full command. Example: picking row 2
     * of the tone list sets audioCustomOption to 2, which then goes out as byte 6 of the command.
     */
    @NonNull
    public final OptionsPickerView<String> getPicker() {
        if (picker == null) {
            OnOptionsSelectListener listener = (options1, options2, options3, v) -> {
                if (v.getId() == R.id.itemSethicOptionId) {
                    BatterySettings dataItem = viewModel.toneLive.getValue();
                    // A missing LiveData value is replaced by a fresh item, so a pick still works
                    // before any settings were applied.
                    if (dataItem == null) {
                        dataItem = new BatterySettings();
                    }
                    dataItem.checkedIndex = options1;
                    dataItem.value = (String) viewModel.getToneOptions().get(options1);
                    dataItem.defaultIndex = options1;
                    viewModel.toneLive.setValue(dataItem);
                    AppState.getInstance().getBoatSoundSettings().audioCustomOption = dataItem.defaultIndex;
                } else if (v.getId() == R.id.itemSelectionOptionId) {
                    BatterySettings dataItem = viewModel.alarmLive.getValue();
                    if (dataItem == null) {
                        dataItem = new BatterySettings();
                    }
                    dataItem.checkedIndex = options1;
                    dataItem.value = (String) viewModel.getAlarmOptions().get(options1);
                    dataItem.defaultIndex = options1;
                    viewModel.alarmLive.setValue(dataItem);
                    AppState.getInstance().getBoatSoundSettings().audioEffectiveSound = dataItem.defaultIndex;
                } else if (v.getId() == R.id.itemSoundVolumeId) {
                    BatterySettings dataItem = viewModel.volumeLive.getValue();
                    if (dataItem == null) {
                        dataItem = new BatterySettings();
                    }
                    dataItem.checkedIndex = options1;
                    dataItem.value = (String) viewModel.getVolumeOptions().get(options1);
                    dataItem.defaultIndex = options1;
                    viewModel.volumeLive.setValue(dataItem);
                    AppState.getInstance().getBoatSoundSettings().audioVolume = dataItem.defaultIndex;
                }
                // Runs after whichever branch matched, and also when none matched, in which case
                // the unchanged settings are resent.
                sendSettingsToDevice();
            };
            PickerOptions pickerOptions = new PickerOptions(1);
            pickerOptions.context = this;
            pickerOptions.optionsSelectListener = listener;
            pickerOptions.textContentTitle = "";
            pickerOptions.textSizeContent = 15;
            pickerOptions.bgColorWheel = Color.BLACK;
            pickerOptions.textColorCenter = Color.WHITE;
            pickerOptions.textColorOut = getResources().getColor(R.color.white_60);
            pickerOptions.textColorTitle = Color.WHITE;
            pickerOptions.textColorCancel = Color.WHITE;
            pickerOptions.textColorConfirm = Color.WHITE;
            pickerOptions.dividerColor = getResources().getColor(R.color.white_15);
            pickerOptions.isDialog = false;
            pickerOptions.label1 = "";
            pickerOptions.label2 = "";
            pickerOptions.label3 = "";
            pickerOptions.cyclic = false;
            pickerOptions.outSideColor = 0x66000000;
            // The picker is not a dialog and is attached to the activity's content view, so it
            // appears inside this window.
            pickerOptions.decorView = getWindow().getDecorView().findViewById(android.R.id.content);
            picker = new OptionsPickerView<>(pickerOptions);
        }
        return picker;
    }

    /**
     * Progress is not sent while dragging. Only onStopTrackingTouch2 writes it, so one drag
     * produces one command.
     */
    @Override
    public void onProgressChanged2(GTSeekBarLayout seekBarLayout, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch2(GTSeekBarLayout seekBarLayout) {

    }

    @Override
    public void onStopTrackingTouch2(GTSeekBarLayout seekBarLayout) {
        // Maps the released bar to its field: firstLevelBar to startSoundEnable, secondLevelBar to
        // stopSoundEnable, thirdLevelBar to reverseSoundEnable and fourthLevelBar to hornVolume.
        if (seekBarLayout.getId() == R.id.firstSeekBarId) {
            AppState.getInstance().getBoatSoundSettings().startSoundEnable = seekBarLayout.getProgress();
        } else if (seekBarLayout.getId() == R.id.secondSeekBarId) {
            AppState.getInstance().getBoatSoundSettings().stopSoundEnable = seekBarLayout.getProgress();
        } else if (seekBarLayout.getId() == R.id.thirdSeekBarId) {
            AppState.getInstance().getBoatSoundSettings().reverseSoundEnable = seekBarLayout.getProgress();
        } else if (seekBarLayout.getId() == R.id.fourthSeekBarId) {
            AppState.getInstance().getBoatSoundSettings().hornVolume = seekBarLayout.getProgress();
        }
        sendSettingsToDevice();
    }

    /**
     * Loads the option list that matches the clicked item into the shared picker and opens it on
     * the stored checkedIndex. The selection is first reset to DEFAULT_INDEX so that an index left
     * from the previously shown list is not carried over before setPicker swaps the list. The item
     * passed to show is the view the select listener in getPicker receives as v.
     */
    @Override
    public void onValueClick(GTItemMore itemMore) {
        if (itemMore.getId() == R.id.itemSethicOptionId) {
            getPicker().setSelectOptions(DEFAULT_INDEX, DEFAULT_INDEX, DEFAULT_INDEX);
            getPicker().setPicker(viewModel.getToneOptions(), null, null);
            // Expects toneLive to hold a value, which applySettings sets; the same holds for
            // volumeLive and alarmLive below.
            getPicker().setSelectOptions(viewModel.toneLive.getValue().checkedIndex);
            getPicker().show(itemMore);
        } else if (itemMore.getId() == R.id.itemSoundVolumeId) {
            getPicker().setSelectOptions(DEFAULT_INDEX, DEFAULT_INDEX, DEFAULT_INDEX);
            getPicker().setPicker(viewModel.getVolumeOptions(), null, null);
            getPicker().setSelectOptions(viewModel.volumeLive.getValue().checkedIndex);
            getPicker().show(itemMore);
        } else if (itemMore.getId() == R.id.itemSelectionOptionId) {
            getPicker().setSelectOptions(DEFAULT_INDEX, DEFAULT_INDEX, DEFAULT_INDEX);
            getPicker().setPicker(viewModel.getAlarmOptions(), null, null);
            getPicker().setSelectOptions(viewModel.alarmLive.getValue().checkedIndex);
            getPicker().show(itemMore);
        }
    }

    /**
     * Copies a settings object onto the screen without sending anything. Each toggle sets its
     * switch and enables or disables the controls it governs, and each level sets its bar. Each of
     * the three option indices becomes the checkedIndex, the defaultIndex and the text of its
     * LiveData item. This method needs the views from initViews and the viewModel from initData.
     * Each index must lie inside its option list, since List.get throws otherwise; for example, an
     * audioVolume of 3 needs at least four volume options.
     */
    public final void applySettings(SoundSettings data) {
        startSwitch.setCheckedWithoutListener(data.startSoundToggle);
        firstLevelBar.setEnabled(data.startSoundToggle);
        firstLevelBar.setProgress(data.startSoundEnable);

        stopSwitch.setCheckedWithoutListener(data.stopSoundToggle);
        secondLevelBar.setEnabled(data.stopSoundToggle);
        secondLevelBar.setProgress(data.stopSoundEnable);

        reverseSwitch.setCheckedWithoutListener(data.reverseSoundToggle);
        thirdOptionItem.setEnabled(data.reverseSoundToggle);
        thirdLevelBar.setEnabled(data.reverseSoundToggle);
        thirdLevelBar.setProgress(data.reverseSoundEnable);

        // sideSwitch has no dependent controls, so only its checked state is restored.
        sideSwitch.setCheckedWithoutListener(data.audioEffectiveSoundEnable);
        hornSwitch.setCheckedWithoutListener(data.hornToggle);
        secondOptionItem.setEnabled(data.hornToggle);
        fourthLevelBar.setEnabled(data.hornToggle);
        fourthLevelBar.setProgress(data.hornVolume);

        int toneIndex = data.audioCustomOption;
        BatterySettings toneItem = viewModel.toneLive.getValue();
        if (toneItem == null) {
            toneItem = new BatterySettings();
        }
        toneItem.defaultIndex = toneIndex;
        toneItem.checkedIndex = toneIndex;
        toneItem.value = (String) viewModel.getToneOptions().get(toneIndex);
        viewModel.toneLive.setValue(toneItem);

        int alarmIndex = data.audioEffectiveSound;
        BatterySettings alarmItem = viewModel.alarmLive.getValue();
        if (alarmItem == null) {
            alarmItem = new BatterySettings();
        }
        alarmItem.defaultIndex = alarmIndex;
        alarmItem.checkedIndex = alarmIndex;
        alarmItem.value = (String) viewModel.getAlarmOptions().get(alarmIndex);
        viewModel.alarmLive.setValue(alarmItem);

        int volumeIndex = data.audioVolume;
        BatterySettings volumeItem = viewModel.volumeLive.getValue();
        if (volumeItem == null) {
            volumeItem = new BatterySettings();
        }
        volumeItem.defaultIndex = volumeIndex;
        volumeItem.checkedIndex = volumeIndex;
        volumeItem.value = (String) viewModel.getVolumeOptions().get(volumeIndex);
        viewModel.volumeLive.setValue(volumeItem);

    }

    /**
     * Switching on resource ids is flagged by lint because ids are not constants in library
     * modules, and the annotation silences that warning. Each case stores the new flag in AppState
     * and enables the controls that depend on it, then the whole command is sent. Besides its bar,
     * reverseSwitch gates the alarm item (thirdOptionItem) and hornSwitch gates the volume item
     * (secondOptionItem).
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.startSwitchId:
                firstLevelBar.setEnabled(isChecked);
                AppState.getInstance().getBoatSoundSettings().startSoundToggle = isChecked;
                break;
            case R.id.stopSwitchId:
                secondLevelBar.setEnabled(isChecked);
                AppState.getInstance().getBoatSoundSettings().stopSoundToggle = isChecked;
                break;
            case R.id.reverseSwitchId:
                thirdLevelBar.setEnabled(isChecked);
                thirdOptionItem.setEnabled(isChecked);
                AppState.getInstance().getBoatSoundSettings().reverseSoundToggle = isChecked;
                break;
            case R.id.sideSwithchId:
                AppState.getInstance().getBoatSoundSettings().audioEffectiveSoundEnable = isChecked;
                break;
            case R.id.hornCustomId:
                fourthLevelBar.setEnabled(isChecked);
                secondOptionItem.setEnabled(isChecked);
                AppState.getInstance().getBoatSoundSettings().hornToggle = isChecked;
                break;
        }
        sendSettingsToDevice();
    }

    /**
     * Applies the settings already held in AppState right after super.onCreate, so the views and
     * viewModel must be ready by then. A posted sticky event arrives separately through the
     * observer registered in bindListeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundSettings settings = AppState.getInstance().getBoatSoundSettings();
        applySettings(settings);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Rebuilds the command from every field of the shared settings on each call, so a single
     * change always resends all values. Bytes 0 and 1 are fixed, bytes 2 to 13 carry the settings,
     * and bytes 14 to 19 keep Java's default of 0. Booleans become 1 or 0. Ints are narrowed by
     * the byte cast, which keeps only the low 8 bits, so a level of 200 is stored as the bit
     * pattern 0xC8 (Java value -56).
     */
    public final void sendSettingsToDevice() {
        SoundSettings settings = AppState.getInstance().getBoatSoundSettings();

        byte[] command = new byte[20];
        command[0] = (byte) 0xBB;
        command[1] = 0x08;

        command[2] = (byte) (settings.startSoundToggle ? 1 : 0); // startToggle
        command[3] = (byte) settings.startSoundEnable; // startSoundEnable
        command[4] = (byte) (settings.stopSoundToggle ? 1 : 0); // stopToggle
        command[5] = (byte) settings.stopSoundEnable; // stopSoundEnable
        command[6] = (byte) settings.audioCustomOption; // audioCustomOption
        command[7] = (byte) (settings.reverseSoundToggle ? 1 : 0); // reverseToggle
        command[8] = (byte) settings.reverseSoundEnable; // reverseSoundEnable
        command[9] = (byte) (settings.audioEffectiveSoundEnable ? 1 : 0); // audioEffectiveSoundEnable
        command[10] = (byte) (settings.hornToggle ? 1 : 0); // hornToggle
        command[11] = (byte) settings.audioVolume; // audioVolume
        command[12] = (byte) settings.hornVolume; // hornVolume
        command[13] = (byte) settings.audioEffectiveSound; // audioEffectiveSound

        BleCommandSender.prepare(command);
        BleCommandSender.send(command);
    }
}
