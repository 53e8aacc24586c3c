/*
 * Shows one row per SbusChannel, each titled with a channel number and showing the channel's
 * label. Tapping a row's value opens the picker of the owning SBUSActivity, reached through the
 * SbusPickerListener given as itemListener. The picker shows the activity's channel list with the
 * row's title as its title. The listener is captured when a row is created, so itemListener has to
 * be set before the RecyclerView creates rows; rows made earlier ignore taps.
 */
package com.valdalix.truckelves.ui.setting.moreSettings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.setting.moreSettings.SBUSActivity;
import com.valdalix.truckelves.ui.setting.moreSettings.SBUSActivity.SbusPickerListener;

import java.util.List;

import sbus.SbusChannel;

public class SBUSAdapter extends RecyclerView.Adapter {
    public List<SbusChannel> items;
    public SbusItemClickListener itemListener;
    public final Context context;

    public SBUSAdapter(List<SbusChannel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        SbusViewHolder sbusViewHolder = (SbusViewHolder) holder;
        // Channel numbers start at 5: position 0 is titled with 5 and position 3 with 8, formatted
        // through str_sbus_channel.
        sbusViewHolder.titleView.setText(String.format(context.getString(R.string.str_sbus_channel), i + 5));
        sbusViewHolder.valueView.setText(items.get(i).label);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemNode = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sbus_channel, viewGroup, false);
        return new SbusViewHolder(itemNode, itemListener);
    }

    public static class SbusViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, valueView;

        public SbusViewHolder(@NonNull View itemView, SbusItemClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sbusTitleViewId);
            valueView = itemView.findViewById(R.id.sbusValueViewId);
            valueView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    String title = titleView.getText().toString();
                    SBUSActivity activity = ((SbusPickerListener) listener).activity;
                    // The selection is reset to the first entry each time, so the picker opens on
                    // index 0 rather than on the channel's current label.
                    activity.getPicker().setSelectOptions(0, 0, 0);
                    // The title view is looked up inside the picker and set only when found, so a
                    // picker layout without tvTitle keeps its existing title.
                    TextView pickerTitle = (TextView) activity.getPicker().findViewById(com.bigkoo.pickerview.R.id.tvTitle);
                    if (pickerTitle != null) {
                        pickerTitle.setText(title);
                    }
                    activity.getPicker().setPicker(activity.viewModel.getChannelList(), null, null);
                    activity.getPicker().show(itemView);
                }
            });
        }
    }

    /**
     * Empty marker type. The click handler casts it to SbusPickerListener, so any other
     * implementation throws ClassCastException.
     */
    public interface SbusItemClickListener {
    }
}
