/*
 * Lists the lights and lets the user set each one's mode, or all of them at once, then sends the
 * full set of light states over Bluetooth after every change. LightViewModel owns the list in
 * LiveData and mirrors each value into the AppState light-state byte array. sendLightData copies
 * that array into a 20-byte frame. Light values also arrive as a sticky "light" byte array on
 * LiveEventBus and are written through the same view model. initViews must run before initData,
 * which wires up the RecyclerView that initViews finds.
 */
package com.valdalix.truckelves.ui.light;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseFragment;
import com.valdalix.truckelves.ui.light.adapter.DividerItemDecoration;
import com.valdalix.truckelves.ui.light.adapter.LightAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;

import light.LightItem;

import java.util.ArrayList;
import java.util.List;

import util.BleCommandSender;
import state.AppState;

public class LightFragment extends BaseFragment implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0x00;//初始化值
    /**
     * Starts as an empty list and is replaced by the view model's list on the first LiveData
     * delivery; onClick loops over it, so until then a mode button changes no rows.
     */
    public List<LightItem> lights;//照明灯列表
    public LightViewModel viewModel;//灯光视图模型
    public LightAdapter adapter;//适配器

    public RecyclerView recyclerView;//列表控件
    public Button allButton, modeOneButton, modeTwoButton, modeThreeButton;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_light;
    }

    @Override
    public void initData(Context context, @Nullable Bundle savedInstanceState) {
        lights = new ArrayList<>();

        viewModel = new ViewModelProvider(this).get(LightViewModel.class);
        adapter = new LightAdapter(mContext, lights);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        // LiveData delivers its current value to a new observer once the view lifecycle is active,
        // so the adapter switches to the view model's twelve items without waiting for a change.
        viewModel.lightsLiveData.observe(getViewLifecycleOwner(), new Observer<List<LightItem>>() {
            @Override
            public void onChanged(List<LightItem> temp) {
                lights = temp;
                adapter.items = lights;
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onStateRestored() {
        adapter.listener = new LightAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(int position, int tag) {
                // One light changed: store its new mode and send all light states.
                viewModel.setLightValue(position, tag);
                sendLightData();
            }
        };

        modeThreeButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        modeOneButton.setOnClickListener(this);
        modeTwoButton.setOnClickListener(this);

        LiveEventBus.get("light", byte[].class).observeSticky(getViewLifecycleOwner(), new Observer<byte[]>() {
            @Override
            public void onChanged(byte[] values) {
                // Byte i sets light i, so the array must not be longer than the twelve rows or the
                // list lookup throws; this loop does not call sendLightData, so received values
                // are not sent back out.
                for (int i = 0; i < values.length; i++) {
                    viewModel.setLightValue(i, values[i]);
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void initViews(View view) {

        recyclerView = view.findViewById(R.id.light_fg_rl_top);
        allButton = view.findViewById(R.id.light_fg_bt_open_all);
        modeOneButton = view.findViewById(R.id.light_fg_bt_mode_one);
        modeTwoButton = view.findViewById(R.id.light_fg_bt_mode_tow);
        modeThreeButton = view.findViewById(R.id.light_fg_bt_mode_three);
    }

    public final void sendLightData() {
        byte[] value = AppState.getInstance().getLightStates();

        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = 4;
        // Copies light states 0 to 11 into bytes 2 to 13, so the state array must hold at least 12
        // entries; bytes 14 to 19 stay 0. For states 2, 0, 0, and so on, the frame starts BB 04 02
        // 00.
        System.arraycopy(value, 0, cmd, 2, 12);

        // 发送字节码
        BleCommandSender.enqueue(cmd);
        BleCommandSender.send(cmd);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 if the id matches none of the four buttons, which is the same value the open-all
        // button sets.
        int mode = 0;
        if (v.getId() == R.id.light_fg_bt_open_all) {
            mode = 0;
        } else if (v.getId() == R.id.light_fg_bt_mode_one) {
            mode = 1;
        } else if (v.getId() == R.id.light_fg_bt_mode_tow) {
            mode = 2;
        } else if (v.getId() == R.id.light_fg_bt_mode_three) {
            mode = 3;
        }

        //for循环遍历
        for (int i = 0; i < lights.size(); i++) {
            viewModel.setLightValue(i, mode);
        }
        // Setting the list again runs the observer in initData, which hands the list to the
        // adapter and redraws every row before the states are sent.
        viewModel.lightsLiveData.setValue(lights);
        sendLightData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
