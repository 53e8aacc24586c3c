/*
 * Edits a set of device settings held in the shared AppState settings payload and sends the whole
 * payload as one 20-byte BLE frame after every change. Data from the stored payload and from
 * incoming SettingsPayload events flows into applySettings. That method sets the switches and seek
 * bars and rebuilds six picker-backed selections in the view model, whose LiveData observers write
 * the row labels. User input flows the other way: switch changes, seek-bar releases and picker
 * choices each write one field of the payload and then call sendSettings. One lazily built options
 * picker is shared by the six value rows, and each row must already hold a selection before it is
 * tapped.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;

import model.ChannelEnableEvent;
import model.SettingsPayload;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.ui.customView.GTItemMore;
import com.valdalix.truckelves.ui.customView.GTSeekBarLayout;
import com.valdalix.truckelves.ui.customView.GTSwitch;
import com.valdalix.truckelves.ui.setting.moreSettings.viewModel.EscSettingViewModel;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.battery.BatterySettings;

import util.UnitFormatter;

import util.BleCommandSender;

import state.AppState;

import java.util.Objects;

public class EscSettingActivity extends BaseBleActivity implements
        CompoundButton.OnCheckedChangeListener, GTItemMore.ValueClickListener, GTSeekBarLayout.ProgressListener {
    public GTSwitch enableSwitch;
    public GTItemMore delayItem;
    public GTSeekBarLayout seekBar;
    public GTSwitch switchOne, switchTwo;
    public GTItemMore currentItem;
    public GTItemMore itemG, itemH, itemI, itemJ;
    public GTSeekBarLayout firstSeekBar, secondSeekBar;
    public EscSettingViewModel viewModel;
    /**
     * Built once by getPicker and reused for every row; only the option list and the selection
     * change per tap.
     */
    public OptionsPickerView<String> picker;

    /**
     * Selection for the second and third picker columns, which stay unused because every setPicker
     * call passes a single option list.
     */
    private static final int defaultIndex = 0;

    @Override
    public void initViews() {
        enableSwitch = findViewById(R.id.switch_delay);
        delayItem = findViewById(R.id.item_delay);
        seekBar = findViewById(R.id.sb_body_level);

        switchOne = findViewById(R.id.switch_1);
        switchTwo = findViewById(R.id.switch_2);
        currentItem = findViewById(R.id.item_a);
        itemG = findViewById(R.id.item_g);
        itemH = findViewById(R.id.item_h);
        itemI = findViewById(R.id.item_i);
        itemJ = findViewById(R.id.item_j);
        firstSeekBar = findViewById(R.id.sb_first_gears);
        secondSeekBar = findViewById(R.id.sb_second_gears);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_esc_setting;
    }

    @Override
    public int getScrollViewId() {
        // The layout must give its scroll container the Material library's scrollView id, because
        // that is the id returned here.
        return com.google.android.material.R.id.scrollView;
    }

    @Override
    public int getToolbarId() {
        return R.id.tool_bar;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Scoped to this activity, so the view model and its LiveData selections survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(EscSettingViewModel.class);
    }

    @Override
    public void bindListeners() {
        // This activity is the single listener for all three switches, all six value rows and all
        // three seek bars, and each callback branches on the view id.
        enableSwitch.setOnCheckedChangeListener(this);
        delayItem.setOnValueClickListener(this);
        // A row's label is driven only by its LiveData, so both picker choices and applySettings
        // change the text by setting a value rather than by touching the view.
        viewModel.getSelectedSetting().observe(this, selected -> {
            delayItem.setValue(selected.label);
        });

        seekBar.setOnGTSeekbarChangeListener(this);

        switchOne.setOnCheckedChangeListener(this);
        switchTwo.setOnCheckedChangeListener(this);
        currentItem.setOnValueClickListener(this);
        viewModel.sensorSetting.observe(this, setting -> currentItem.setValue(setting.label));

        itemG.setOnValueClickListener(this);
        viewModel.timingSetting.observe(this, s -> itemG.setValue(s.label));

        itemH.setOnValueClickListener(this);
        viewModel.startSetting.observe(this, s -> {
            itemH.setValue(s.label);
        });

        itemI.setOnValueClickListener(this);
        viewModel.limitSetting.observe(this, s -> {
            itemI.setValue(s.label);
        });

        itemJ.setOnValueClickListener(this);
        viewModel.protectSetting.observe(this, s -> {
            itemJ.setValue(s.label);
        });

        firstSeekBar.setOnGTSeekbarChangeListener(this);
        secondSeekBar.setOnGTSeekbarChangeListener(this);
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the picker on the first call and returns the same instance afterwards. The listener
     * gets back, as v, the view passed to show(), and that view's id tells which of the six rows
     * the choice belongs to. Each branch copies the index and label into the row's BatterySettings
     * and derives value. It then republishes the selection so the observer relabels the row, and
     * stores value in the shared payload. A single sendSettings call then serves all branches.
     */
    public final OptionsPickerView<String> getPicker() {
        if (picker == null) {
            /* 第一步：创建自定义事件监听器 */
            OnOptionsSelectListener listener = (options1, options2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                if (v.getId() == R.id.item_delay) {
                    // A missing selection is replaced by a new object, so a choice still works
                    // before any settings have been applied.
                    BatterySettings selected = viewModel.selectedSetting.getValue();
                    if (selected == null)
                        selected = new BatterySettings();

                    selected.index = options1;
                    selected.label = viewModel.getSecondOptions().get(options1);
                    // The number is taken from the label by dropping the s unit; for example, a
                    // label of 5s gives 5. Option text that is not a number followed by s makes
                    // parseInt throw.
                    selected.value = Integer.parseInt(Objects.requireNonNull(viewModel.getSecondOptions().get(options1)).replace("s", ""));
                    viewModel.selectedSetting.setValue(selected);
                    AppState.getInstance().getSettings().delaySeconds = selected.value;
                } else if (v.getId() == R.id.item_a) {
                    BatterySettings setting = viewModel.sensorSetting.getValue();
                    if (setting == null)
                        setting = new BatterySettings();

                    setting.index = options1;
                    setting.label = viewModel.getAmpereOptions().get(options1);
                    // Same parsing with the A unit; for example, 10A gives 10.
                    setting.value = Integer.parseInt(Objects.requireNonNull(viewModel.getAmpereOptions().get(options1)).replace("A", ""));
                    viewModel.sensorSetting.setValue(setting);
                    AppState.getInstance().getSettings().amperes = setting.value;
                } else if (v.getId() == R.id.item_g) {
                    BatterySettings setting = viewModel.timingSetting.getValue();
                    if (setting == null)
                        setting = new BatterySettings();

                    setting.index = options1;
                    setting.label = viewModel.getModeOptions().get(options1);
                    // For the mode, type and brake rows the stored number is the option position
                    // itself, so reordering those option lists changes what is sent.
                    setting.value = options1;
                    viewModel.timingSetting.setValue(setting);
                    AppState.getInstance().getSettings().mode = setting.value;
                } else if (v.getId() == R.id.item_h) {
                    BatterySettings setting = viewModel.startSetting.getValue();
                    if (setting == null)
                        setting = new BatterySettings();
                    setting.index = options1;
                    setting.label = viewModel.getTypeOptions().get(options1);
                    setting.value = options1;
                    viewModel.startSetting.setValue(setting);
                    AppState.getInstance().getSettings().type = setting.value;
                } else if (v.getId() == R.id.item_i) {
                    BatterySettings setting = viewModel.limitSetting.getValue();
                    if (setting == null)
                        setting = new BatterySettings();
                    setting.index = options1;
                    setting.label = viewModel.getBrakeOptions().get(options1);
                    setting.value = options1;
                    viewModel.limitSetting.setValue(setting);
                    AppState.getInstance().getSettings().brake = setting.value;
                } else if (v.getId() == R.id.item_j) {
                    BatterySettings setting = viewModel.protectSetting.getValue();
                    if (setting == null)
                        setting = new BatterySettings();
                    setting.index = options1;
                    // Only the text before the degree sign is parsed; for example, 30° gives 30.
                    setting.value = Integer.parseInt(Objects.requireNonNull(viewModel.getAngleOptions().get(options1)).split("°")[0]);
                    setting.label = viewModel.getAngleOptions().get(options1);
                    viewModel.protectSetting.setValue(setting);
                    AppState.getInstance().getSettings().angle = setting.value;
                }

                // Also runs when v matches none of the branches, which resends the unchanged
                // payload.
                sendSettings();
            };

            /* 第二步：配置选择器参数 */
            PickerOptions pickerOptions = new PickerOptions(1);
            pickerOptions.context = this;
            pickerOptions.optionsSelectListener = listener;//添加Picker选择事件监听
            pickerOptions.textContentTitle = "";
            pickerOptions.textSizeContent = 15;
            pickerOptions.bgColorWheel = Color.BLACK;
            pickerOptions.textColorCenter = Color.WHITE;
            pickerOptions.textColorOut = getResources().getColor(R.color.dividerColor);
            pickerOptions.textColorTitle = Color.WHITE;
            pickerOptions.textColorCancel = Color.WHITE;
            pickerOptions.textColorConfirm = Color.WHITE;
            pickerOptions.dividerColor = getResources().getColor(R.color.colorAccent);
            // Not shown as a dialog: the picker is attached to the content view set below, and
            // outSideColor tints the area around it.
            pickerOptions.isDialog = false;
            pickerOptions.label1 = "";
            pickerOptions.label2 = "";
            pickerOptions.label3 = "";
            pickerOptions.cyclic = false;
            pickerOptions.outSideColor = 0x66000000;
            // Attaching to android.R.id.content places the picker over this activity's own content
            // area.
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
            ViewGroup contentView = viewGroup.findViewById(android.R.id.content);
            pickerOptions.decorView = contentView;

            /* 第三步：创建选择器对象 */
            picker = new OptionsPickerView<>(pickerOptions);
        }
        return picker;
    }

    /**
     * Pushes a payload into the views without sending anything back: the switches use
     * setCheckedWithoutListener, so onCheckedChanged and its sendSettings do not run. Each
     * selection is rebuilt from the payload number, the reverse of what the picker listener does.
     * The option lists must contain the matching entries, because a missing delay label makes
     * indexOf return -1 and the following get throws.
     */
    public final void applySettings(SettingsPayload settings) {
        switchTwo.setCheckedWithoutListener(settings.switchTwoOn);
        switchOne.setCheckedWithoutListener(settings.switchOneOn);

        enableSwitch.setCheckedWithoutListener(settings.delayEnabled);
        // The delay row is enabled only while the delay is on, matching onCheckedChanged.
        delayItem.setEnabled(settings.delayEnabled);
        seekBar.setProgress(settings.bodyLevel);

        BatterySettings selectedSetting = viewModel.selectedSetting.getValue();
        if (selectedSetting == null)
            selectedSetting = new BatterySettings();

        selectedSetting.value = settings.delaySeconds;
        // The index is found by label text; for example, a delaySeconds of 5 looks up 5s.
        selectedSetting.index = viewModel.getSecondOptions().indexOf(settings.delaySeconds + "s");
        selectedSetting.label = viewModel.getSecondOptions().get(selectedSetting.index);
        viewModel.selectedSetting.setValue(selectedSetting);

        BatterySettings setting = viewModel.sensorSetting.getValue();
        if (setting == null)
            setting = new BatterySettings();

        setting.value = settings.amperes;
        // The label is rebuilt through UnitFormatter and then matched against the ampere options,
        // so the formatter output must equal an option text exactly; with no match, index stays
        // -1.
        setting.label = UnitFormatter.format(settings.amperes, "A");
        setting.index = viewModel.getAmpereOptions().indexOf(setting.label);
        viewModel.sensorSetting.setValue(setting);

        setting = viewModel.timingSetting.getValue();
        if (setting == null)
            setting = new BatterySettings();

        // The mode, type, brake and angle numbers are used directly as list positions, so each
        // must be below the size of its option list or get throws.
        setting.value = settings.mode;
        setting.index = settings.mode;
        setting.label = viewModel.getModeOptions().get(setting.index);
        viewModel.timingSetting.setValue(setting);

        setting = viewModel.startSetting.getValue();
        if (setting == null)
            setting = new BatterySettings();
        setting.value = settings.type;
        setting.index = settings.type;
        setting.label = viewModel.getTypeOptions().get(setting.index);
        viewModel.startSetting.setValue(setting);

        setting = viewModel.limitSetting.getValue();
        if (setting == null)
            setting = new BatterySettings();
        setting.value = settings.brake;
        setting.index = settings.brake;
        setting.label = viewModel.getBrakeOptions().get(setting.index);
        viewModel.limitSetting.setValue(setting);

        setting = viewModel.protectSetting.getValue();
        if (setting == null)
            setting = new BatterySettings();

        setting.value = settings.angle;
        setting.index = settings.angle;
        setting.label = viewModel.getAngleOptions().get(setting.index);
        viewModel.protectSetting.setValue(setting);

        // The gear bars get only their progress here; their enabled state comes separately from
        // ChannelEnableEvent.
        firstSeekBar.setProgress(settings.firstGear);
        secondSeekBar.setProgress(settings.secondGear);
    }

    /**
     * Each switch writes its own flag into the shared payload, then the whole payload is resent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switch_delay) {
            // Turning the delay off greys out the delay row.
            delayItem.setEnabled(isChecked);
            AppState.getInstance().getSettings().delayEnabled = isChecked;
        } else if (buttonView.getId() == R.id.switch_1) {
            AppState.getInstance().getSettings().switchOneOn = isChecked;
        } else if (buttonView.getId() == R.id.switch_2) {
            AppState.getInstance().getSettings().switchTwoOn = isChecked;
        }

        sendSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must have assigned the views and viewModel, because applySettings
        // dereferences them right after it.
        super.onCreate(savedInstanceState);
        // Shows the last known settings before any device event arrives, and leaves all six
        // selections non-null for onValueClick.
        applySettings(AppState.getInstance().getSettings());

        // observeSticky delivers the most recently posted payload at once and then every later
        // one; each is applied, and a copy is kept as the last received payload.
        LiveEventBus.get(SettingsPayload.class).observeSticky(this, settings -> {
            applySettings(settings);
            AppState.getInstance().lastPayload = settings.copy();
        });
        LiveEventBus.get(ChannelEnableEvent.class).observeSticky(this, event -> {
            Log.e(className, event.toString());
            // Each gear bar is enabled by its own event flag: reverse controls the first and lock
            // controls the second.
            firstSeekBar.setEnabled(event.reverse);
            secondSeekBar.setEnabled(event.lock);
        });
    }

    /**
     * Opens the shared picker for the tapped row. The selection is first reset to 0, then the
     * row's option list is loaded and its stored index selected. The stored LiveData value must be
     * non-null, or requireNonNull throws.
     */
    @Override
    public void onValueClick(GTItemMore item) {
        getPicker().setSelectOptions(0, defaultIndex, defaultIndex);
        if (item.getId() == R.id.item_delay) {
            /* 第四步：配置Picker数据源 */
            getPicker().setPicker(viewModel.getSecondOptions(), null, null);
            BatterySettings setting = viewModel.getSelectedSetting().getValue();
            getPicker().setSelectOptions(Objects.requireNonNull(setting).index);

            // The row is passed to show(), so the select listener can route the choice by the
            // row's id.
            getPicker().show(item);
        } else if (item.getId() == R.id.item_a) {
            getPicker().setPicker(viewModel.getAmpereOptions(), null, null);
            getPicker().setSelectOptions(Objects.requireNonNull(viewModel.sensorSetting.getValue()).index);

            getPicker().show(item);
        } else if (item.getId() == R.id.item_g) {
            getPicker().setPicker(viewModel.getModeOptions(), null, null);
            BatterySettings setting = viewModel.timingSetting.getValue();
            getPicker().setSelectOptions(Objects.requireNonNull(setting).index);

            getPicker().show(item);
        } else if (item.getId() == R.id.item_h) {
            getPicker().setPicker(viewModel.getTypeOptions(), null, null);
            BatterySettings setting = viewModel.startSetting.getValue();
            getPicker().setSelectOptions(Objects.requireNonNull(setting).index);

            getPicker().show(item);
        } else if (item.getId() == R.id.item_i) {
            getPicker().setPicker(viewModel.getBrakeOptions(), null, null);
            BatterySettings setting = viewModel.limitSetting.getValue();
            getPicker().setSelectOptions(Objects.requireNonNull(setting).index);

            getPicker().show(item);
        } else if (item.getId() == R.id.item_j) {
            getPicker().setPicker(viewModel.getAngleOptions(), null, null);
            BatterySettings setting = viewModel.protectSetting.getValue();
            getPicker().setSelectOptions(Objects.requireNonNull(setting).index);

            getPicker().show(item);
        }
    }

    /**
     * Progress is not sent while dragging; only onStopTrackingTouch2 stores and sends it.
     */
    @Override
    public void onProgressChanged2(GTSeekBarLayout seekBarLayout, int bodyProgress, boolean b) {

    }

    @Override
    public void onStartTrackingTouch2(GTSeekBarLayout seekBarLayout) {

    }

    @Override
    public void onStopTrackingTouch2(GTSeekBarLayout seekBarLayout) {
        // Only the released bar's field is updated, but the frame still carries every field of the
        // shared payload.
        if (seekBarLayout.getId() == R.id.sb_body_level)
            AppState.getInstance().getSettings().bodyLevel = seekBarLayout.getProgress();
        else if (seekBarLayout.getId() == R.id.sb_first_gears)
            AppState.getInstance().getSettings().firstGear = seekBarLayout.getProgress();
        else if (seekBarLayout.getId() == R.id.sb_second_gears)
            AppState.getInstance().getSettings().secondGear = seekBarLayout.getProgress();

        sendSettings();
    }

    /**
     * Builds the frame from the shared payload, so callers must store their change in the AppState
     * settings first. Bytes 14 to 19 stay 0 from array initialisation. Each int field is cast to a
     * byte, which keeps only its low 8 bits: 200 becomes the byte -56 (bit pattern 0xC8), and 300
     * would be sent as 44.
     */
    public final void sendSettings() {
        SettingsPayload payload = AppState.getInstance().getSettings();
        byte[] bytes = new byte[20];

        // Frame header 0xBB, command 0x09, followed by the ESC settings
        bytes[0] = (byte) 0xBB;
        bytes[1] = 0x09;
        bytes[2] = (byte) (payload.delayEnabled ? 0x01 : 0x00);
        bytes[3] = (byte) payload.delaySeconds;
        bytes[4] = (byte) payload.bodyLevel;
        bytes[5] = (byte) (payload.switchOneOn ? 0x01 : 0x00);
        bytes[6] = (byte) (payload.switchTwoOn ? 0x01 : 0x00);
        bytes[7] = (byte) payload.amperes;
        bytes[8] = (byte) payload.mode;
        bytes[9] = (byte) payload.type;
        bytes[10] = (byte) payload.brake;
        bytes[11] = (byte) payload.angle;
        bytes[12] = (byte) payload.firstGear;
        bytes[13] = (byte) payload.secondGear;

        BleCommandSender.write(bytes);
        BleCommandSender.sendFrame(bytes);
    }
}
