/*
 * Binds a list of BleDevice entries to rows showing name, MAC address and signal strength, and
 * reports row taps by position to an optional ItemClickListener. The list is held by reference, so
 * the owner changes it and calls the notify methods itself. Every row is created by
 * onCreateViewHolder() as a DeviceViewHolder from the item_device layout.
 */
package com.valdalix.truckelves.ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.R;

import java.util.List;

public class BleScanDeviceAdapter extends RecyclerView.Adapter {
    /**
     * Not copied: the caller's list is used directly, so getItemCount() follows its changes.
     */
    public final List<BleDevice> devices;
    public final LayoutInflater inflater;
    /**
     * Read in onCreateViewHolder(), so a later assignment does not reach holders already created.
     */
    public BleScanDeviceAdapter.ItemClickListener clickListener;

    public BleScanDeviceAdapter(Context context, List<BleDevice> devices) {
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public TextView nameView;
        public TextView addressView;
        public TextView rssiView;

        public DeviceViewHolder(View itemView, BleScanDeviceAdapter.ItemClickListener listener) {
            super(itemView);
            this.rootView = itemView;
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder created while clickListener was null ignores taps for its whole
                    // life.
                    if (listener != null) {
                        // The position is read at click time, so it reflects inserts made after
                        // the row was bound.
                        listener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All holders come from onCreateViewHolder() as DeviceViewHolder, so this check passes for
        // every row here.
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder dvHolder = (BleScanDeviceAdapter.DeviceViewHolder) holder;
            BleDevice device = devices.get(position);
            String name = device.getName();
            String address = device.getMac();
            int rssi = device.rssi;
            // The text views are looked up once per holder, on its first bind, and reused when the
            // holder is rebound to another position.
            if (dvHolder.nameView == null) {
                dvHolder.nameView = dvHolder.rootView.findViewById(R.id.device_name);
            }
            dvHolder.nameView.setText(name);
            if (dvHolder.addressView == null) {
                dvHolder.addressView = dvHolder.rootView.findViewById(R.id.device_address);
            }
            dvHolder.addressView.setText(address);
            if (dvHolder.rssiView == null) {
                dvHolder.rssiView = dvHolder.rootView.findViewById(R.id.device_rssi);
            }
            // RSSI is shown as the bare integer; e.g. -67 becomes "-67".
            dvHolder.rssiView.setText(String.valueOf(rssi));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_device, parent, false);
        return new BleScanDeviceAdapter.DeviceViewHolder(itemView, this.clickListener);
    }

    public interface ItemClickListener {
        void onItemClicked(int position);
    }
}
