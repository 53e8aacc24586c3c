/*
 * Runs the device settings screen. Switches and picker rows edit the EscConfig and SoundConfig
 * shared through AppState, and each edit is followed by a 20-byte command built from that whole
 * config and passed to BleCommandSender. SoundConfig, EscConfig and DeviceInfo events from
 * LiveEventBus refresh the view model's live data and the switches, and live-data observers copy
 * labels into the rows. initListeners and onViewCreated need the view model from initData and the
 * views from initViews. Other rows open sub-setting activities, a reset confirmation, a password
 * dialog or a firmware check whose request is disposed in onDestroy.
 */
package com.valdalix.truckelves.ui.setting;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import model.DeviceInfo;
import bean.EscConfig;
import bean.SoundConfig;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseFragment;
import com.valdalix.truckelves.dialog.ModifyPasswordDialog;
import com.valdalix.truckelves.ui.customView.GTItemMore;
import com.valdalix.truckelves.ui.customView.GTSwitch;
import com.valdalix.truckelves.ui.setting.moreSettings.ControllerActivity;
import com.valdalix.truckelves.ui.setting.moreSettings.EscSettingActivity;
import com.valdalix.truckelves.ui.setting.moreSettings.SBUSActivity;
import com.valdalix.truckelves.ui.setting.moreSettings.SoundsSettingActivity;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import firmware.FirmwareCheckCallback;
import firmware.LoadingDialogProvider;

import util.BleCommandSender;

import app.battery.BatterySettings;

import popup.DialogConfig;

import state.AppState;

public class SettingFragment extends BaseFragment implements View.OnClickListener, GTItemMore.ValueClickListener, CompoundButton.OnCheckedChangeListener {
    public SettingViewModel viewModel;
    public GTItemMore itemSounds;
    public GTItemMore itemEsc;
    public GTItemMore itemSbus;
    public GTSwitch switchFirst;
    public GTSwitch switchSecond;
    public GTSwitch switchEnable;
    public GTSwitch switchSbus;
    public GTItemMore itemTimeout;
    public GTItemMore itemChannel;
    public GTItemMore itemMode;
    public GTItemMore itemLevel;
    public OptionsPickerView optionsPopup;
    public GTItemMore itemReset;
    public GTItemMore itemFirmware;
    public GTItemMore itemController;
    public GTItemMore itemPassword;
    /**
     * Starts as the empty DeviceInfo made in initData and is replaced by each DeviceInfo event;
     * its version decides whether the firmware check runs.
     */
    public DeviceInfo deviceInfo;

    /**
     * Collects firmware-check requests so that onDestroy can dispose any that are still running.
     */
    public CompositeDisposable requestHandle;

    /**
     * Builds a 20-byte frame with only byte 0 (0xBB) and byte 1 (0x11) set and every other byte
     * zero, then hands it to BleCommandSender.write and then send.
     */
    public static void sendHandshake(SettingFragment fragment, String sn) {
        final byte frameId = (byte) 0x11;
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = frameId;
        BleCommandSender.write(cmd);
        BleCommandSender.send(cmd);
    }

    // 初始化数据加载
    @Override
    public void initData(Context mContext, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so the same SettingViewModel instance
        // outlives configuration changes for as long as the fragment lives.
        viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        deviceInfo = new DeviceInfo();
        requestHandle = new CompositeDisposable();
    }

    // 初始化视图控件
    @Override
    public void initViews(View view) {
        itemSounds = view.findViewById(R.id.item_sounds);
        itemEsc = view.findViewById(R.id.item_esc);
        itemSbus = view.findViewById(R.id.item_sbus);

        switchFirst = view.findViewById(R.id.switch_first);
        switchSecond = view.findViewById(R.id.switch_second);
        switchEnable = view.findViewById(R.id.switch_enable);
        switchSbus = view.findViewById(R.id.switch_sbus);

        itemTimeout = view.findViewById(R.id.item_timeout);
        itemChannel = view.findViewById(R.id.item_channel);
        itemMode = view.findViewById(R.id.item_mode);
        itemReset = view.findViewById(R.id.item_reset);
        itemFirmware = view.findViewById(R.id.item_firmware);
        itemController = view.findViewById(R.id.item_controller);
        itemPassword = view.findViewById(R.id.item_password);
        itemLevel = view.findViewById(R.id.item_level);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onValueClick(GTItemMore itemMore) {
        // Each branch resets the wheels to row 0, installs that row's option lists, then moves to
        // the index stored in the matching live data; that live data must already hold a value,
        // because getValue() is dereferenced directly.
        if (itemMore.getId() == R.id.item_timeout) {
            getOptionsPopup().setSelectOptions(0, 0, 0);
            getOptionsPopup().setPicker(viewModel.getTimeoutOptions(), null, null);
            getOptionsPopup().setSelectOptions(viewModel.timeoutLiveData.getValue().index);
            getOptionsPopup().show(itemMore);
        } else if (itemMore.getId() == R.id.item_channel || itemMore.getId() == R.id.item_mode) {
            getOptionsPopup().setSelectOptions(0, 0, 0);
            getOptionsPopup().setPicker(viewModel.getChannelOptions(), viewModel.getCellCounts(), null);
            OptionsPickerView popup = getOptionsPopup();
            int channelPosition = viewModel.channelLiveData.getValue().index;
            int modePosition = viewModel.modeLiveData.getValue().index;
            // 同时选中通道和模式两列
            PickerOptions pickerOptions = popup.mPickerOptions;
            pickerOptions.option1 = channelPosition;
            pickerOptions.option2 = modePosition;
            popup.reSetCurrentItems();
            getOptionsPopup().show(itemMore);
        } else if (itemMore.getId() == R.id.item_level) {
            getOptionsPopup().setSelectOptions(0, 0, 0);
            getOptionsPopup().setPicker(viewModel.getLevelOptions(), null, null);
            getOptionsPopup().setSelectOptions(viewModel.levelLiveData.getValue().index);
            getOptionsPopup().show(itemMore);
        }
    }

    // 初始化控件事件监听
    @Override
    public void initListeners() {
        itemSounds.setOnClickListener(this);
        itemEsc.setOnClickListener(this);
        itemSbus.setOnClickListener(this);
        itemController.setOnClickListener(this);
        itemReset.setOnClickListener(this);
        itemFirmware.setOnClickListener(this);

        // Together with itemLevel below, these rows send value taps to onValueClick, which tells
        // them apart by id.
        itemTimeout.setOnValueClickListener(this);
        itemChannel.setOnValueClickListener(this);
        itemMode.setOnValueClickListener(this);

        switchFirst.setOnCheckedChangeListener(this);
        switchEnable.setOnCheckedChangeListener(this);
        switchSbus.setOnCheckedChangeListener(this);
        switchSecond.setOnCheckedChangeListener(this);

        itemPassword.setOnClickListener(this);
        itemLevel.setOnValueClickListener(this);

        // Each observer copies only the label into its row; index and value stay in the live data,
        // where the picker and the commands read them.
        viewModel.timeoutLiveData.observe(getViewLifecycleOwner(), new Observer<BatterySettings>() {
            @Override
            public void onChanged(BatterySettings batterySettings) {
                itemTimeout.setValue(batterySettings.label);
            }
        });

        viewModel.channelLiveData.observe(getViewLifecycleOwner(), new Observer<BatterySettings>() {
            @Override
            public void onChanged(BatterySettings batterySettings) {
                itemChannel.setValue(batterySettings.label);
            }
        });

        viewModel.modeLiveData.observe(getViewLifecycleOwner(), new Observer<BatterySettings>() {
            @Override
            public void onChanged(BatterySettings batterySettings) {
                itemMode.setValue(batterySettings.label);
            }
        });
        viewModel.levelLiveData.observe(getViewLifecycleOwner(), new Observer<BatterySettings>() {
            @Override
            public void onChanged(BatterySettings batterySettings) {
                itemLevel.setValue(batterySettings.label);

            }
        });

        // observeSticky also delivers the last SoundConfig posted before this subscription, so a
        // recreated view picks up the latest device state straight away.
        LiveEventBus.get(SoundConfig.class).observeSticky(getViewLifecycleOwner(), new Observer<SoundConfig>() {
            @Override
            public void onChanged(SoundConfig soundConfig) {
                viewModel.updateChannelMode(soundConfig.first, soundConfig.second);
                AppState.instance().soundState = soundConfig.getState();
                switchSbus.setCheckedWithoutListener(soundConfig.enabled);
                viewModel.updateChannelMode(soundConfig.first, soundConfig.second);
            }
        });

        // Records the incoming ESC state in AppState, then applyDeviceConfig pushes the switches,
        // timeout and level into the view.
        LiveEventBus.get(EscConfig.class).observeSticky(getViewLifecycleOwner(), new Observer<EscConfig>() {
            @Override
            public void onChanged(EscConfig escConfig) {
                viewModel.updateTimeout(escConfig.delay);
                AppState.instance().escState = escConfig.getState();
                applyDeviceConfig(escConfig);
            }
        });

        // This is a plain, non-sticky observe, so only DeviceInfo posted after subscribing reaches
        // deviceInfo; until then the firmware row sees the object from initData.
        LiveEventBus.get(DeviceInfo.class).observe(getViewLifecycleOwner(), new Observer<DeviceInfo>() {
            @Override
            public void onChanged(DeviceInfo info) {
                deviceInfo = info;
            }
        });
    }

    /**
     * Builds one picker on first use and reuses it for every row. The select listener tells rows
     * apart by the id of the view passed to show(), so onValueClick must pass the GTItemMore that
     * was tapped.
     */
    public final OptionsPickerView getOptionsPopup() {
        if (optionsPopup == null) {
            Context context = mContext;
            OnOptionsSelectListener selectListener = new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (v.getId() == R.id.item_timeout) {
                        // Each branch edits the current live-data object in place (or a new one if
                        // it is empty), republishes it, copies the value into AppState and then
                        // sends the command. The send methods read AppState, so AppState must be
                        // updated first.
                        BatterySettings batterySettings = viewModel.timeoutLiveData.getValue();
                        if (batterySettings == null) {
                            batterySettings = new BatterySettings();
                        }
                        batterySettings.index = options1;
                        batterySettings.label = viewModel.getTimeoutOptions().get(options1);
                        // The stored value is the row index plus 60: row 0 gives 60 and row 5
                        // gives 65.
                        batterySettings.value = options1 + 60;
                        viewModel.timeoutLiveData.setValue(batterySettings);
                        AppState.instance().getEscConfig().delay = batterySettings.value;
                        sendDeviceConfig();
                    } else if (v.getId() == R.id.item_channel || v.getId() == R.id.item_mode) {
                        BatterySettings channelBatterySettings = viewModel.channelLiveData.getValue();
                        if (channelBatterySettings == null) {
                            channelBatterySettings = new BatterySettings();
                        }
                        channelBatterySettings.index = options1;
                        channelBatterySettings.label = viewModel.getChannelOptions().get(options1).label;
                        channelBatterySettings.value = viewModel.getChannelOptions().get(options1).value;
                        viewModel.channelLiveData.setValue(channelBatterySettings);
                        AppState.instance().getSoundConfig().first = viewModel.getChannelOptions().get(options1).value;

                        BatterySettings modeBatterySettings = viewModel.modeLiveData.getValue();
                        if (modeBatterySettings == null) {
                            modeBatterySettings = new BatterySettings();
                        }
                        modeBatterySettings.index = options2;
                        // The mode label comes from the cell-count list of the chosen channel row;
                        // for example, options1 = 2 and options2 = 1 reads
                        // getCellCounts().get(2).get(1). The label must be numeric text, or
                        // parseInt throws NumberFormatException.
                        modeBatterySettings.label = viewModel.getCellCounts().get(options1).get(options2);
                        modeBatterySettings.value = Integer.parseInt(modeBatterySettings.label);
                        viewModel.modeLiveData.setValue(modeBatterySettings);
                        AppState.instance().getSoundConfig().second = modeBatterySettings.value;
                        // Channel and mode belong to SoundConfig, so this branch sends
                        // sendLightConfig, while timeout and level go out with sendDeviceConfig.
                        sendLightConfig();
                    } else if (v.getId() == R.id.item_level) {
                        BatterySettings b = viewModel.levelLiveData.getValue();
                        if (b == null) {
                            b = new BatterySettings();
                        }
                        b.index = options1;
                        b.label = viewModel.getLevelOptions().get(options1).label;
                        b.value = viewModel.getLevelOptions().get(options1).value;
                        viewModel.levelLiveData.setValue(b);
                        AppState.instance().getEscConfig().level = b.value;
                        sendDeviceConfig();
                    }
                }
            };
            // With isDialog false and decorView set to the activity's content frame, the picker is
            // attached inside that view; the colours and the empty title and labels are all set
            // explicitly here.
            PickerOptions pickerOptions = new PickerOptions(1);
            pickerOptions.context = context;
            pickerOptions.optionsSelectListener = selectListener;
            pickerOptions.textContentTitle = "";
            pickerOptions.textSizeContent = 15;
            pickerOptions.bgColorWheel = Color.BLACK;
            pickerOptions.textColorCenter = Color.WHITE;
            pickerOptions.textColorOut = getResources().getColor(R.color.colorValueColor);
            pickerOptions.textColorTitle = Color.WHITE;
            pickerOptions.textColorCancel = Color.WHITE;
            pickerOptions.textColorConfirm = Color.WHITE;
            pickerOptions.dividerColor = getResources().getColor(R.color.colorDivider);
            pickerOptions.isDialog = false;
            pickerOptions.label1 = "";
            pickerOptions.label2 = "";
            pickerOptions.label3 = "";
            pickerOptions.cyclic = false;
            pickerOptions.outSideColor = 0x66000000;
            pickerOptions.decorView = requireActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            optionsPopup = new OptionsPickerView<>(pickerOptions);
        }
        return optionsPopup;
    }

    /**
     * Copies an EscConfig onto the screen: the three switches, whether the timeout row is enabled,
     * the timeout through the view model, and the level row. The level row is matched by value
     * rather than by index, because the device reports a value.
     */
    public final void applyDeviceConfig(EscConfig escConfig) {
        switchFirst.setCheckedWithoutListener(escConfig.switchOne);
        switchSecond.setCheckedWithoutListener(escConfig.switchTwo);
        switchEnable.setCheckedWithoutListener(escConfig.enabled);
        itemTimeout.setEnabled(escConfig.enabled);
        viewModel.updateTimeout(escConfig.delay);
        BatterySettings batterySettings = viewModel.levelLiveData.getValue();
        if (batterySettings == null) {
            batterySettings = new BatterySettings();
        }
        batterySettings.value = escConfig.level;
        int pos = 0;
        // This is a linear search for the option whose value equals the device level; if none
        // matches, pos stays 0 and the first option's label is shown. For example, level 7 against
        // options valued 1, 3 and 5 shows option 0. An empty option list makes get(0) throw.
        for (int i = 0; i < viewModel.getLevelOptions().size(); i++) {
            if (viewModel.getLevelOptions().get(i).value == batterySettings.value) {
                pos = i;
                break;
            }
        }
        batterySettings.index = pos;
        batterySettings.label = viewModel.getLevelOptions().get(batterySettings.index).label;
        viewModel.levelLiveData.setValue(batterySettings);
    }

    /**
     * Byte 0 is 0xBB, byte 1 is 0x07, byte 2 is the enabled flag as 0 or 1, bytes 3 and 4 hold
     * first and second, and the rest stay zero. The int casts keep only the low 8 bits, so 300 is
     * sent as 44.
     */
    public final void sendLightConfig() {
        SoundConfig config = AppState.instance().getSoundConfig();
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = (byte) 0x07;
        cmd[2] = (byte) (config.enabled ? 1 : 0);
        cmd[3] = (byte) config.first;
        cmd[4] = (byte) config.second;
        BleCommandSender.write(cmd);
        BleCommandSender.send(cmd);
    }

    /**
     * Uses the same 20-byte layout with byte 1 set to 0x0A, and bytes 2 to 6 carry enabled, delay,
     * switchOne, switchTwo and level. The whole ESC config is resent on every change. A delay of
     * 200 goes out as the byte 0xC8, which Java reads as -56.
     */
    public final void sendDeviceConfig() {
        EscConfig config = AppState.instance().getEscConfig();
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = (byte) 0x0A;
        cmd[2] = (byte) (config.enabled ? 1 : 0);
        cmd[3] = (byte) config.delay;
        cmd[4] = (byte) (config.switchOne ? 1 : 0);
        cmd[5] = (byte) (config.switchTwo ? 1 : 0);
        cmd[6] = (byte) config.level;
        BleCommandSender.write(cmd);
        BleCommandSender.send(cmd);
    }

    /**
     * Each switch writes its new state into AppState before sending, because the send methods
     * build the frame from the full config stored there.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switch_first) {
            AppState.instance().getEscConfig().switchOne = isChecked;
            sendDeviceConfig();
        } else if (buttonView.getId() == R.id.switch_second) {
            AppState.instance().getEscConfig().switchTwo = isChecked;
            sendDeviceConfig();
        } else if (buttonView.getId() == R.id.switch_enable) {
            AppState.instance().getEscConfig().enabled = isChecked;
            // The timeout row can be used only while the enable switch is on, matching what
            // applyDeviceConfig sets from the device.
            itemTimeout.setEnabled(isChecked);
            sendDeviceConfig();
        } else if (buttonView.getId() == R.id.switch_sbus) {
            AppState.instance().getSoundConfig().enabled = isChecked;
            sendLightConfig();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_sounds) {
            startActivity(new Intent(mContext, SoundsSettingActivity.class));
        } else if (v.getId() == R.id.item_esc) {
            startActivity(new Intent(mContext, EscSettingActivity.class));
        } else if (v.getId() == R.id.item_sbus) {
            startActivity(new Intent(mContext, SBUSActivity.class));
        } else if (v.getId() == R.id.item_controller) {
            startActivity(new Intent(mContext, ControllerActivity.class));
        } else if (v.getId() == R.id.item_reset) {
            // The reset frame (byte 1 0x0B, zeros after it) is sent only from onConfirm, after the
            // user accepts the dialog.
            Context context = requireContext();
            DialogConfig config = new DialogConfig();
            config.backgroundColor = (getResources().getColor(R.color.colorHintColor));
            String title = getString(R.string.str_sure_reset);
            String content = getString(R.string.str_tips_reset);
            popup.ConfirmCallback callback = new popup.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    final byte frameId = (byte) 0x0B;
                    byte[] cmd = new byte[20];
                    cmd[0] = (byte) 0xBB;
                    cmd[1] = frameId;
                    BleCommandSender.write(cmd);
                    BleCommandSender.send(cmd);
                }
            };
            ConfirmPopupView popupView = new ConfirmPopupView(context, 0);
            popupView.title = title;
            popupView.content = content;
            popupView.hint = null;
            popupView.cancelText = null;
            popupView.confirmText = null;
            popupView.cancelListener = null;
            popupView.confirmListener = callback;
            popupView.isHideCancel = false;
            popupView.popupInfo = config;
            popupView.show();
        } else if (v.getId() == R.id.item_firmware) {
            // A version of 0 is treated as not yet read from the device: only a toast is shown and
            // no request is made.
            int deviceVersion = deviceInfo.version;
            if (deviceVersion == 0) {
                ToastUtils.show(R.string.str_read_version);
            } else {
                FirmwareCheckCallback callback = new FirmwareCheckCallback(SettingFragment.this,
                        new LoadingDialogProvider(SettingFragment.this), true, false, deviceVersion);
                // The list is fetched in cache-first mode with the request address as cache key,
                // and the returned Disposable joins requestHandle, so onDestroy cancels the
                // request if it is still running.
                Disposable disposable = EasyHttp.get("https://www.firmware.example/truckElves/json/firmware")
                        .cacheKey("https://www.firmware.example/truckElves/json/firmware")
                        .cacheMode(CacheMode.FIRSTCACHE)
                        .cacheTime(30)
                        .execute(callback);
                requestHandle.add(disposable);
            }
        } else if (v.getId() == R.id.item_password) {

            requireContext();
            DialogConfig config = new DialogConfig();
            config.backgroundColor = (getResources().getColor(R.color.colorHintColor));
            // The password dialog stays open when the user touches outside it, and it opens the
            // soft keyboard itself.
            config.dismissOnTouchOutside = Boolean.FALSE;
            config.autoOpenSoftInput = true;
            ModifyPasswordDialog dialog = new ModifyPasswordDialog(requireContext());
            dialog.popupInfo = config;
            dialog.listener = new ModifyPasswordDialog.OnPasswordSubmitListener() {
                @Override
                public void onSubmit(String old, String newPassword) {
                    sendHandshake(SettingFragment.this, newPassword);
                }
            };
            dialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear(); // 移除其它fragment的menu
        inflater.inflate(R.menu.setting_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true); // 显示Option Menu
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            // Cancels any firmware request still in flight; nulling the field makes a later
            // onDestroy call do nothing.
            requestHandle.dispose();
            requestHandle = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_about) {
            Intent aboutActivity = new Intent(getActivity(), OtherActivity.class);
            startActivity(aboutActivity);
        }
        // The about item is handled above, but the base class's result is still returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the screen from the configs AppState holds right now; sticky events delivered
        // afterwards overwrite these values.
        applyDeviceConfig(AppState.instance().getEscConfig());
        SoundConfig soundConfig = AppState.instance().getSoundConfig();
        switchSbus.setCheckedWithoutListener(soundConfig.enabled);
        viewModel.updateChannelMode(soundConfig.first, soundConfig.second);
    }
}
