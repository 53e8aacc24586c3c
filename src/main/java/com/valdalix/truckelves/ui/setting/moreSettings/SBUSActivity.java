/*
 * Lists channel assignments held in the view model's LiveData and lets the user reassign one row
 * at a time through a single shared options picker. Incoming byte arrays come from the stored
 * AppState bytes in onCreate and from the sticky sbus event. applyChannels maps them code by code
 * to SbusChannel constants. A picker choice replaces the row, writes its code into the shared
 * AppState byte array at the row's position, and sends a 20-byte frame carrying the first 12
 * codes. Each time the live list is set, its observer rebuilds the picker's choice list from the
 * rows now assigned.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.ui.setting.moreSettings.adapter.SBUSAdapter;
import com.valdalix.truckelves.ui.setting.moreSettings.viewModel.SBUSViewModel;
import com.jeremyliao.liveeventbus.LiveEventBus;

import sbus.SbusChannel;

import util.BleCommandSender;

import state.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SBUSActivity extends BaseBleActivity {
    public RecyclerView sbusList;
    /**
     * Replaced by the list the LiveData emits, so it is not always the instance first handed to
     * the adapter.
     */
    public List<SbusChannel> items;
    public SBUSAdapter adapter;
    public SBUSViewModel viewModel;
    public OptionsPickerView<SbusChannel> picker;

    @Override
    public void initViews() {
        sbusList = findViewById(R.id.list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sbus;
    }

    @Override
    public int getScrollViewId() {
        return R.id.list;
    }

    @Override
    public int getToolbarId() {
        return R.id.tool_bar;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SBUSViewModel.class);
        items = new ArrayList<>();
        adapter = new SBUSAdapter(items, this);
        sbusList.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider);
        decoration.setDrawable(Objects.requireNonNull(drawable));
        sbusList.addItemDecoration(decoration);

        sbusList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Runs on every setValue of the live list, including those from applyChannels and from the
        // picker listener.
        viewModel.getChannelsLive().observe(this, sbusChannels -> {
            items = sbusChannels;
            viewModel.channelList = null;
            // removeAll drops every entry equal to an assigned channel, so SBUS0 is also removed
            // if a row uses it; it is then put back once at position 0 as the first choice.
            viewModel.getChannelList().removeAll(sbusChannels);
            viewModel.getChannelList().add(0, SbusChannel.SBUS0);
        });
        LiveEventBus.get("sbus", byte[].class).observeSticky(this, new Observer<byte[]>() {
            @Override
            public void onChanged(@Nullable byte[] bytes) {
                applyChannels(bytes);
                // The clone gives AppState its own array, separate from the one held by the sticky
                // event.
                AppState.getInstance().sbusBytes = bytes.clone();
            }
        });
    }

    @Override
    public void bindListeners() {
        // Row clicks from the adapter go through SbusPickerListener, which keeps a reference to
        // this activity.
        adapter.itemListener = new SbusPickerListener(this);
    }

    /**
     * The row click listener SBUSAdapter casts to: a value tap opens this activity's picker.
     */
    public static class SbusPickerListener implements SBUSAdapter.SbusItemClickListener {
        public final SBUSActivity activity;

        public SbusPickerListener(SBUSActivity activity) {
            this.activity = activity;
        }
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
                SBUSActivity.this.finish();
            }
        });
    }

    /**
     * Built once and reused. v is the view the picker was shown for, and its adapter position in
     * sbusList selects the slot, so v must be a direct row of the list.
     */
    public OptionsPickerView<SbusChannel> getPicker() {
        if (picker == null) {
            /* 第一步：创建自定义事件监听器 */
            OnOptionsSelectListener listener = (options1, options2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                int index = sbusList.getChildAdapterPosition(v);
                // options1 indexes the view model's choice list, which must still be the list the
                // picker was loaded with so that the intended channel is taken.
                items.set(index, viewModel.getChannelList().get(options1));
                adapter.notifyItemChanged(index);
                // Republishing the list makes the observer rebuild the choice list without the
                // newly assigned channel.
                viewModel.getChannelsLive().setValue(items);
                AppState.getInstance().getSbusBytes()[index] = (byte) items.get(index).code;

                byte[] bytes = AppState.getInstance().getSbusBytes();
                // Frame header 0xBB, command 0x0D, followed by the 12 channel codes
                byte[] frame = new byte[20];
                frame[0] = (byte) 0xBB;
                frame[1] = 0x0D;
                // Codes 0 to 11 land at frame offsets 2 to 13 (for example, slot 3 goes to offset
                // 5), and the remaining bytes stay 0.
                System.arraycopy(bytes, 0, frame, 2, 12);
                BleCommandSender.write(frame);
                BleCommandSender.sendFrame(frame);
            };

            /* 第二步：配置选择器参数 */
            PickerOptions pickerOptions = new PickerOptions(1);
            pickerOptions.context = this;
            pickerOptions.optionsSelectListener = listener;//添加Picker选择事件监听
            pickerOptions.textContentTitle = "";
            pickerOptions.textSizeContent = getResources().getInteger(R.integer.item_count);
            pickerOptions.bgColorWheel = Color.BLACK;
            pickerOptions.textColorCenter = Color.WHITE;
            pickerOptions.textColorOut = getResources().getColor(R.color.dividerColor);
            pickerOptions.textColorTitle = Color.WHITE;
            pickerOptions.textColorCancel = Color.WHITE;
            pickerOptions.textColorConfirm = Color.WHITE;
            pickerOptions.dividerColor = getResources().getColor(R.color.colorAccent);
            pickerOptions.isDialog = false;
            pickerOptions.label1 = "";
            pickerOptions.label2 = "";
            pickerOptions.label3 = "";
            pickerOptions.cyclic = false;
            pickerOptions.outSideColor = 0x66000000;
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
            ViewGroup contentView = viewGroup.findViewById(android.R.id.content);
            pickerOptions.decorView = contentView;

            /* 第三步：创建选择器对象 */
            picker = new OptionsPickerView<>(pickerOptions);
        }
        return picker;
    }

    /**
     * Maps each row i to the SbusChannel whose code equals data[i], falling back to SBUS0 when
     * none matches; the labelled continue skips that fallback after a match. data needs at least
     * as many bytes as the list has rows. When the live list is null nothing is mapped, yet the
     * adapter still receives the current value and a full redraw.
     */
    public final void applyChannels(byte[] data) {
        List<SbusChannel> value = viewModel.getChannelsLive().getValue();
        if (value != null) {
            Loop:
            for (int i = 0; i < value.size(); i++) {
                for (SbusChannel channel : SbusChannel.values()) {
                    if (data[i] == channel.code) {
                        value.set(i, channel);
                        continue Loop;
                    }
                }
                value.set(i, SbusChannel.SBUS0);
            }

            viewModel.getChannelsLive().setValue(value);
        }

        adapter.items = viewModel.getChannelsLive().getValue();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the last stored assignment as soon as the screen is created.
        applyChannels(AppState.getInstance().getSbusBytes());
    }
}
