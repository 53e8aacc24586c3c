/*
 * Shows and edits the light configuration on the home screen, and reflects the Bluetooth link,
 * channel state and device readings. The radio groups and the brightness bar write mode, level,
 * speed and brightness into the shared config held by AppState. sendConfig then packs each change
 * into a 20-byte frame for BleCommandSender. Incoming data arrives through sticky LiveEventBus
 * observers tied to the view lifecycle: a LightConfig replaces the shared config and refills the
 * controls, DeviceInfo fills the readings, ChannelEnableEvent sets the status line and whether
 * brightness can be changed, and BleEvent switches the title and the scan button.
 */
package com.valdalix.truckelves.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import model.ChannelEnableEvent;
import model.DeviceInfo;
import model.LightConfig;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseFragment;
import com.valdalix.truckelves.ble.ScanBleActivity;
import com.valdalix.truckelves.ui.customView.GTRadioGroup;
import com.valdalix.truckelves.ui.customView.GTSeekBarLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;

import event.BleEvent;

import java.util.HashMap;

import util.BleCommandSender;
import state.AppState;

public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    public static final int DEFAULT_VALUE = 0x00;//初始化值

    public TextView titleText, statusText;//标题  状态
    public Button scanButton;//扫描按钮
    public GTRadioGroup modeGroup, levelGroup, speedGroup;
    public GTSeekBarLayout brightnessBar;
    public TextView voltageText, currentText, temperatureText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData(Context context, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void initViews(View view) {
        titleText = view.findViewById(R.id.home_tv_banner_title);
        scanButton = view.findViewById(R.id.home_button_scan);

        modeGroup = view.findViewById(R.id.home_item_mode);
        levelGroup = view.findViewById(R.id.home_item_level);
        speedGroup = view.findViewById(R.id.home_item_speed);
        brightnessBar = view.findViewById(R.id.home_item_brightness);
        voltageText = view.findViewById(R.id.home_tv_voltage_value);
        currentText = view.findViewById(R.id.home_tv_current_value);
        temperatureText = view.findViewById(R.id.home_tv_temperature_value);
        statusText = view.findViewById(R.id.home_tv_banner_status);
        // Fills the controls from the config already held in AppState, so the screen shows values
        // before any event arrives; this method attaches no listeners.
        applyConfig(AppState.getInstance().getConfig());
    }

    @Override
    public void onStateRestored() {
        modeGroup.setOnCheckedChangeListener(this);
        levelGroup.setOnCheckedChangeListener(this);
        speedGroup.setOnCheckedChangeListener(this);
        // Brightness is written and sent only when the user releases the thumb, so one drag
        // produces one command rather than one per progress step; the other two callbacks do
        // nothing.
        brightnessBar.setOnGTSeekbarChangeListener(new GTSeekBarLayout.ProgressListener() {
            @Override
            public void onProgressChanged2(GTSeekBarLayout layout, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch2(GTSeekBarLayout layout) {}

            @Override
            public void onStopTrackingTouch2(GTSeekBarLayout layout) {
                AppState.getInstance().getConfig().brightness = layout.getProgress();
                sendConfig();
            }
        });
        scanButton.setOnClickListener(v -> {
            // 启动ScanBleActivity
            Intent intent = new Intent(getActivity(), ScanBleActivity.class);
            startActivity(intent);
        });

        // Sticky observation replays the last posted value when the view is created, so a config
        // posted while this screen was not shown still appears; each observer is removed with the
        // view lifecycle.
        LiveEventBus.get(LightConfig.class).observeSticky(getViewLifecycleOwner(), new Observer<LightConfig>() {
            @Override
            public void onChanged(LightConfig config) {
                applyConfig(config);
                // the received config is the one later changes edit and send
                AppState.getInstance().config = config;
                AppState.getInstance().deviceType = config.getDeviceType();
            }
        });
        LiveEventBus.get(DeviceInfo.class).observeSticky(getViewLifecycleOwner(), new Observer<DeviceInfo>() {
            @Override
            public void onChanged(DeviceInfo info) {
                voltageText.setText(info.voltage);
                currentText.setText(info.current);
                temperatureText.setText(info.temperature);
            }
        });
        LiveEventBus.get(ChannelEnableEvent.class).observeSticky(getViewLifecycleOwner(), new Observer<ChannelEnableEvent>() {
            @Override
            public void onChanged(ChannelEnableEvent s) {
                int currentEnableState = s.channel;
                // A channel value of 0 is shown as an error in red; any other value turns the text
                // green and is looked up as a mode name.
                if (currentEnableState == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.gt_red));
                    statusText.setText(R.string.status_error);
                } else {
                    statusText.setTextColor(getResources().getColor(R.color.green));
                    AppState appState = AppState.getInstance();
                    // 首次使用时建立状态码与名称的对照表
                    if (appState.modeNames == null) {
                        HashMap<Integer, String> names = new HashMap<>();
                        appState.modeNames = names;
                        // The map is assigned before it is filled, so if context is null on the
                        // first event the map stays empty and this block does not run again; every
                        // non-zero channel then shows Unknown.
                        if (appState.context != null) {
                            names.put(1, appState.context.getString(R.string.state_standard));
                            appState.modeNames.put(2, appState.context.getString(R.string.state_mode_2));
                            appState.modeNames.put(3, appState.context.getString(R.string.state_mode_3));
                            appState.modeNames.put(4, appState.context.getString(R.string.state_mode_4));
                            appState.modeNames.put(11, appState.context.getString(R.string.state_mode_11));
                            appState.modeNames.put(12, appState.context.getString(R.string.state_mode_12));
                            appState.modeNames.put(13, appState.context.getString(R.string.state_mode_13));
                            appState.modeNames.put(14, appState.context.getString(R.string.state_mode_14));
                            appState.modeNames.put(15, appState.context.getString(R.string.state_mode_15));
                        }
                    }
                    // A code without an entry gives null, which TextUtils.isEmpty replaces with
                    // the fallback: channel 12 shows the state_mode_12 string, while channel 5
                    // shows Unknown.
                    String status = appState.modeNames.get(currentEnableState);
                    String defaultStatus = "Unknown";
                    if (TextUtils.isEmpty(status)) {
                        status = defaultStatus;
                    }
                    statusText.setText(status);
                }
                // Runs in both branches, so the bar's enabled state follows the event's own flag
                // whatever the channel code is.
                brightnessBar.setEnabled(s.enabled);
            }
        });

        //更新蓝牙连接状态
        LiveEventBus.get(BleEvent.class).observeSticky(getViewLifecycleOwner(), new Observer<BleEvent>() {
            @Override
            public void onChanged(BleEvent bleEvent) {
                // Only states 1 to 4 change the header; any other state leaves the title, icon and
                // button as they are.
                switch (bleEvent.state) {
                    case 2:
                        titleText.setText(R.string.window_exit_sure);
                        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_green);
                        if (null != drawable) {
                            // setCompoundDrawables draws with the drawable's own bounds, so the
                            // new icon copies the bounds of the title's current left drawable;
                            // this needs the layout to give the title a left drawable, otherwise
                            // that array entry is null.
                            drawable.setBounds(titleText.getCompoundDrawables()[0].getBounds());
                        }
                        titleText.setCompoundDrawables(drawable, null, null, null);
                        titleText.setTextColor(getResources().getColor(R.color.gt_red));
                        scanButton.setText(R.string.scan_conn);
                        break;
                    case 1:
                    case 3:
                    case 4:
                        // States 1, 3 and 4 share one yellow header and, unlike state 2, also
                        // clear the status line.
                        titleText.setText(R.string.window_muita_sure);
                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_yellow);
                        if (null != drawable) {
                            drawable.setBounds(titleText.getCompoundDrawables()[0].getBounds());
                        }
                        titleText.setCompoundDrawables(drawable, null, null, null);
                        scanButton.setText(R.string.scan_cancel);
                        titleText.setTextColor(getResources().getColor(R.color.gt_yellow));
                        statusText.setText("");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Pushes a config onto the controls without sending anything itself; the groups select by the
     * raw mode, level and speed values and the bar takes brightness directly.
     */
    public final void applyConfig(LightConfig config) {
        modeGroup.checkByTag(config.mode);
        levelGroup.checkByTag(config.level);
        speedGroup.checkByTag(config.speed);
        brightnessBar.setProgress(config.brightness);
    }

    public final void sendConfig() {
        LightConfig config = AppState.getInstance().getConfig();
        // Frame layout: byte 0 is 0xBB, byte 1 is 3, bytes 2 to 4 are mode, level and speed, byte
        // 5 stays 0, byte 6 is brightness and bytes 7 to 19 stay 0. Each cast keeps the low 8
        // bits, so brightness 200 is stored as 0xC8 (-56 as a signed byte).
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = 3;
        cmd[2] = (byte) config.mode;
        cmd[3] = (byte) config.level;
        cmd[4] = (byte) config.speed;
        cmd[6] = (byte) config.brightness;

        // 发送字节码
        BleCommandSender.enqueue(cmd);
        BleCommandSender.send(cmd);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the group that fired is copied into the config; the other fields keep their values,
        // and the whole config is sent in every case.
        if (group.getId() == R.id.home_item_mode) {
            AppState.getInstance().getConfig().mode = modeGroup.getCheckedId2Tag();
        } else if (group.getId() == R.id.home_item_level) {
            AppState.getInstance().getConfig().level = levelGroup.getCheckedId2Tag();
        } else if (group.getId() == R.id.home_item_speed) {
            AppState.getInstance().getConfig().speed = speedGroup.getCheckedId2Tag();
        }

        sendConfig();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
