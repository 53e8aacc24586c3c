/*
 * Lists Bluetooth LE devices found by a scan and lets the user pick one. Scan control and
 * connection go through LiveEventBus: the activity posts BleCommandEvent codes and observes
 * ScanState, RssiFilter and BleEvent events, without touching the BLE layer directly. The devices
 * list is shared by reference with BleScanDeviceAdapter, so each change to it is followed by a
 * notify call. initViews() must run before initData(), and initData() before bindListeners(),
 * because each uses a field the previous one sets. Scanning restarts in onResume(), and onPause()
 * posts the same code as the stop menu item.
 */
package com.valdalix.truckelves.ble;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseActivity;
import com.valdalix.truckelves.ble.adapter.BleScanDeviceAdapter;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import connection.BleCommandEvent;
import event.BleEvent;

import scan.RssiFilter;

import java.util.ArrayList;
import java.util.List;

import popup.DialogConfig;

import status.ScanState;

import app.ui.ActionRunnable;

import util.AppUtils;

public class ScanBleActivity extends BaseActivity {
    /**
     * Same list instance the adapter reads; the activity changes it and the adapter only reads it.
     */
    public List<BleDevice> devices;
    public BleScanDeviceAdapter deviceAdapter;
    /**
     * Last state from the BleScanState event; it starts at 0, so the menu shows the scan action
     * until the first event arrives.
     */
    public int scanState;
    public RecyclerView deviceRecyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_ble;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Must exist before the adapter is built, since the adapter keeps this same reference.
        devices = new ArrayList<>();
        deviceAdapter = new BleScanDeviceAdapter(this, devices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // deviceRecyclerView is assigned in initViews(); if that has not run yet this line throws
        // NullPointerException.
        deviceRecyclerView.setLayoutManager(layoutManager);
        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void initViews() {
        this.deviceRecyclerView = findViewById(R.id.device_rv);
    }

    @Override
    public void bindListeners() {
        LiveEventBus.get("BleScanState", ScanState.class).observe(this, scanStateEvent -> {
            scanState = scanStateEvent.state;
            // Makes onCreateOptionsMenu() run again so the stop and scan items match the new
            // state.
            invalidateOptionsMenu();
        });

        // Must be set before any row is created, because each view holder copies the listener when
        // it is created and never sees a later assignment.
        deviceAdapter.clickListener = new ScanBleActivity.DeviceClickListener(this);
        LiveEventBus.get(RssiFilter.class).observe(this, deviceFoundEvent -> {
            // Copies the map's values and appends only the last one, then reports a single
            // insertion at the new tail; e.g. with 3 rows already shown, the new row goes to index
            // 3.
            List<BleDevice> mDevices = new ArrayList<>(deviceFoundEvent.devices.values());
            devices.add(mDevices.get(mDevices.size() - 1));
            deviceAdapter.notifyItemInserted(devices.size() - 1);
        });
        LiveEventBus.get(BleEvent.class).observe(this, new ScanBleActivityFinisher());
    }

    /**
     * The connection observer: shows a loading popup while connecting and finishes the screen
     * once connected.
     */
    public class ScanBleActivityFinisher implements Observer<BleEvent> {
            public final ScanBleActivity activity = ScanBleActivity.this;
            /**
             * Built on the first state-0 event and reused by later ones, so repeated events show
             * one popup instead of stacking new ones.
             */
            public BasePopupView loadingPopup;

            @Override
            public void onChanged(BleEvent bleEvent) {
                int eventType = bleEvent.state;
                switch (eventType) {
                    case 0:
                        if (loadingPopup == null) {
                            DialogConfig config = new DialogConfig();
                            config.backgroundColor = getResources().getColor(R.color.colorPrimary);
                            // Back press and outside touch cannot close it; in this class only a
                            // state-1 or state-2 event dismisses it.
                            config.dismissOnBackPressed = config.dismissOnTouchOutside = Boolean.FALSE;
                            String message = getString(R.string.connecting);
                            LoadingPopupView loadingView = new LoadingPopupView(ScanBleActivity.this, 0);
                            loadingView.setTitle(message);
                            loadingView.popupInfo = config;
                            loadingPopup = loadingView;
                        }
                        loadingPopup.show();

                        break;
                    case 1:
                        // A state 1 or 2 arriving before any state 0 finds no popup and does
                        // nothing.
                        if (loadingPopup != null) {
                            loadingPopup.dismiss();
                        }
                        break;
                    case 2:
                        if (loadingPopup != null) {
                            // dismiss first, then run the follow-up action
                            loadingPopup.dismissWithRunnable = new ActionRunnable(this);
                            loadingPopup.dismiss();
                        }
                        break;
                }
            }
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void setupImmersionBar() {
        super.setupImmersionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; its clicks arrive in onOptionsItemSelected() as
            // android.R.id.home and finish the screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    static class DeviceClickListener implements BleScanDeviceAdapter.ItemClickListener {
        private final ScanBleActivity activity;

        public DeviceClickListener(ScanBleActivity scanBleActivity) {
            this.activity = scanBleActivity;
        }

        @Override
        public void onItemClicked(int position) {
            // Posts code 2 with the tapped device; the position is read from the holder at click
            // time, so it indexes the current list.
            LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(2, activity.devices.get(position)));
        }
    }

    public final void startScan() {
        // Without permissions the current list stays as it is and no scan command is posted.
        if (!AppUtils.hasPermissions(this)) {
            ToastUtils.show(getString(R.string.nearby_permission_denied_warning));
            return;
        }
        // Cleared before the scan command so rows from the previous scan do not linger;
        // notifyDataSetChanged() is needed because the removal is not reported row by row.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted once after the base setup; onDestroy() posts code 8 once after the base teardown.
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(7));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_activity, menu);
        // states 1 and 2 mean a scan is in progress
        if (scanState == 1 || scanState == 2) {
            menu.findItem(R.id.action_stop).setVisible(true);
            menu.findItem(R.id.action_scan).setVisible(false);
            // While scanning, the progress item gets an indeterminate progress layout as its
            // action view, otherwise none; e.g. scanState 2 shows stop and the progress view, 0
            // shows scan.
            menu.findItem(R.id.scan_progress).setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
            menu.findItem(R.id.action_stop).setVisible(false);
            menu.findItem(R.id.action_scan).setVisible(true);
            menu.findItem(R.id.scan_progress).setActionView(null);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(8));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_scan) {
            startScan();
        } else if (item.getItemId() == R.id.action_stop) {
            LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(1));
        }
        // Every branch falls through to super, whose result is returned even for items handled
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The code the stop item posts is also sent whenever the screen leaves the foreground.
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns, clearing the list and posting code 0 again if
        // permissions are granted.
        startScan();
    }

    @Override
    public int getScrollViewId() {
        return R.id.device_rv;
    }
}
