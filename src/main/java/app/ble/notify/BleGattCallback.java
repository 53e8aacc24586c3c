/*
 * Receives FastBle connection callbacks for BleService and posts the shared connectionEvent on
 * LiveEventBus at each stage. After a successful connection it subscribes to the notify
 * characteristic by hand through a BleConnector. It saves a non-empty MAC under "ConnectDevice"
 * and in service.lastDeviceMac, and schedules an InitStateCallback on service.retryTask with 5000.
 * When the link is lost it shows a toast and, when allowed, posts an ActionRunnable for this
 * callback on the main handler 300 ms later.
 */
package app.ble.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.bluetooth.BleConnector;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.ui.ActionRunnable;
import event.BleEvent;

public class BleGattCallback extends com.clj.fastble.callback.BleGattCallback {
    public final BleService service;
    /**
     * One event object is reused and posted again each time: 0 from onStartConnect, 1 failed connect, 2
     * connected, 3 local disconnect, 4 link lost.
     */
    public final BleEvent connectionEvent = new BleEvent(0);

    public BleGattCallback(BleService bleService) {
        this.service = bleService;
    }

    @Override
    public void onStartConnect() {
        // Every post carries the same object, so its state is whatever the latest callback
        // assigned when an observer reads it.
        connectionEvent.state = 0;
        LiveEventBus.get(BleEvent.class).post(connectionEvent);
    }

    @Override
    public void onConnectFail(BleDevice device, BleException exception) {
        Log.e("BleService", "onConnectFail" + exception.description);
        // Failures of type OtherException post nothing.
        if (!(exception instanceof OtherException)) {
            connectionEvent.state = 1;
            LiveEventBus.get(BleEvent.class).post(connectionEvent);
        }
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        Log.e("BleService", "onConnectSuccess");
        service.device = bleDevice;
        // Enables the reconnect path that onDisConnected takes on a disconnect not started locally.
        service.reconnecting = true;
        connectionEvent.state = 2;
        LiveEventBus.get(BleEvent.class).post(connectionEvent);
        BleManager manager = BleManager.getInstance();
        BleNotifyCallback notifyCallback = service.notifyCallback;
        if (notifyCallback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        // The BleBluetooth comes from the manager's controller for this device. If it is null the
        // manager no longer holds this device, and the notify setup is reported as failed.
        BleBluetooth bluetooth = manager.multipleBluetoothController.getBleBluetooth(bleDevice);
        if (bluetooth == null) {
            notifyCallback.onNotifyFailure(new OtherException("This device not connect!"));
        } else {
            // 订阅通知特征
            BleConnector connector = new BleConnector(bluetooth);
            // After binding to the service and notify UUIDs, a null characteristic fails the check
            // below and ends in the "not support notify" failure.
            connector.withUUIDString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
            BluetoothGattCharacteristic characteristic = connector.characteristic;
            // Bit 0x10 of the properties is the notify property (PROPERTY_NOTIFY); without it no
            // subscription is attempted.
            if (characteristic != null && (characteristic.getProperties() & 0x10) > 0) {
                connector.notifyMsgInit();
                // The key and handler tie notifyCallback to this characteristic and to the
                // connector's handler, which also receives message 17 below.
                notifyCallback.key = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
                notifyCallback.handler = connector.handler;
                BleBluetooth connectorBluetooth = connector.bleBluetooth;
                // The callback is stored under the characteristic UUID, locked on the BleBluetooth
                // object, before notifications are enabled.
                synchronized (connectorBluetooth) {
                    connectorBluetooth.bleNotifyCallbackHashMap.put("6E400003-B5A3-F393-E0A9-E50E24DCCA9E", notifyCallback);
                }
                Handler handler = connector.handler;
                // Message 17 is queued with delay manager.operateTimeout before the descriptor write starts.
                handler.sendMessageDelayed(handler.obtainMessage(17, notifyCallback), manager.operateTimeout);
                BluetoothGatt bluetoothGatt = connector.bluetoothGatt;
                BluetoothGattCharacteristic notifyCharacteristic = connector.characteristic;
                if (bluetoothGatt != null && notifyCharacteristic != null) {
                    // setCharacteristicNotification only enables delivery locally; the descriptor
                    // write below asks the device to send. Each failure calls connector.notifyMsgInit() and
                    // reports through notifyCallback.onNotifyFailure.
                    if (!bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                        connector.notifyMsgInit();
                        notifyCallback.onNotifyFailure(new OtherException("gatt setCharacteristicNotification fail"));
                    } else {
                        // 00002902-0000-1000-8000-00805f9b34fb is the standard Client
                        // Characteristic Configuration descriptor UUID.
                        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(connector.formUUID("00002902-0000-1000-8000-00805f9b34fb"));
                        if (descriptor == null) {
                            connector.notifyMsgInit();
                            notifyCallback.onNotifyFailure(new OtherException("descriptor equals null"));
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                                connector.notifyMsgInit();
                                notifyCallback.onNotifyFailure(new OtherException("gatt writeDescriptor fail"));
                            }
                        }
                    }
                } else {
                    connector.notifyMsgInit();
                    notifyCallback.onNotifyFailure(new OtherException("gatt or characteristic equal null"));
                }
            } else {
                notifyCallback.onNotifyFailure(new OtherException("this characteristic not support notify!"));
            }
        }
        // A null or empty MAC skips both the preference write and lastDeviceMac, so the previously
        // saved device stays.
        if (bleDevice.getMac() != null && !bleDevice.getMac().equals("")) {
            SharedPreferences.Editor editor = service.prefs.edit();
            editor.putString("ConnectDevice", bleDevice.getMac());
            editor.apply();
            service.lastDeviceMac = bleDevice.getMac();
        }
        service.retryTask.schedule(5000, new InitStateCallback(service));
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        BleManager manager = BleManager.getInstance();
        Log.e("BleService", "onDisConnected" + isActiveDisConnected + "    " + manager.isConnected(service.lastDeviceMac));
        // service.device is kept only while manager.isConnected still returns true for it.
        if (!manager.isConnected(service.device)) {
            service.device = null;
        }
        // isActiveDisConnected separates a disconnect started locally (state 3, no retry) from a
        // dropped link (state 4, toast and a possible reconnect).
        if (isActiveDisConnected) {
            // 主动断开
            connectionEvent.state = 3;
        } else {
            ToastUtils.show(R.string.connection_failed);
            // 尝试重连
            if (service.reconnecting && !service.upgrading) {
                service.mainHandler.postDelayed(new ActionRunnable(this), 300L);
            }
            connectionEvent.state = 4;
        }
        LiveEventBus.get(BleEvent.class).post(connectionEvent);
    }
}
