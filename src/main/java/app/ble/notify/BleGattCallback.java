package app.ble.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.ui.ActionRunnable;
import event.BleEvent;

public class BleGattCallback extends l1.b_2 {
    public final BleService service;
    /**
     * One event object is reused and posted again each time: 0 from f, 1 failed connect, 2
     * connected, 3 local disconnect, 4 link lost.
     */
    public final BleEvent connectionEvent = new BleEvent(0);

    public BleGattCallback(BleService bleService) {
        this.service = bleService;
    }

    @Override
    public void f() {
        connectionEvent.state = 0;
        LiveEventBus.get(BleEvent.class).post(connectionEvent);
    }

    @Override
    public void c(BleDevice device, n1.a_2 exception) {
        Log.e("BleService", "onConnectFail" + exception.b);
        // Failures of type n1.d_2 post nothing.
        if (!(exception instanceof n1.d_2)) {
            connectionEvent.state = 1;
            LiveEventBus.get(BleEvent.class).post(connectionEvent);
        }
    }

    @Override
    public void d(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        Log.e("BleService", "onConnectSuccess");
        service.device = bleDevice;
        // Enables the reconnect path that e takes on a disconnect not started locally.
        service.reconnecting = true;
        connectionEvent.state = 2;
        LiveEventBus.get(BleEvent.class).post(connectionEvent);
        j1.a_2 manager = j1.a_2.a_3.a;
        l1.e_2 notifyCallback = service.notifyCallback;
        // notifyCallback must be set before any connection succeeds, or this throws.
        if (notifyCallback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        k1.a_2 bluetooth = manager.d.a(bleDevice);
        if (bluetooth == null) {
            notifyCallback.b(new n1.d_2("This device not connect!"));
        } else {
            // 订阅通知特征
            k1.b_2 connector = new k1.b_2(bluetooth);
            // Looks up the 6E400003 characteristic under service 6E400001, the same service UUID
            // the scan filters on.
            connector.c("6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
            BluetoothGattCharacteristic characteristic = connector.c;
            if (characteristic != null && (characteristic.getProperties() & 0x10) > 0) {
                connector.b();
                notifyCallback.a_5 = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
                notifyCallback.b = connector.e;
                k1.a_2 connectorBluetooth = connector.d;
                // The callback is stored under the characteristic UUID, locked on the k1.a_2
                // object, before notifications are enabled.
                synchronized (connectorBluetooth) {
                    connectorBluetooth.b.put("6E400003-B5A3-F393-E0A9-E50E24DCCA9E", notifyCallback);
                }
                Handler handler = connector.e;
                // Message 17 is queued with delay manager.g before the descriptor write starts.
                handler.sendMessageDelayed(handler.obtainMessage(17, notifyCallback), manager.g);
                BluetoothGatt bluetoothGatt = connector.a;
                BluetoothGattCharacteristic notifyCharacteristic = connector.c;
                if (bluetoothGatt != null && notifyCharacteristic != null) {
                    // setCharacteristicNotification only enables delivery locally; the descriptor
                    // write below asks the device to send. Each failure calls connector.b() and
                    // reports through notifyCallback.b.
                    if (!bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                        connector.b();
                        notifyCallback.b(new n1.d_2("gatt setCharacteristicNotification fail"));
                    } else {
                        // 0x2902 is the standard Client Characteristic Configuration descriptor.
                        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(connector.a("00002902-0000-1000-8000-00805f9b34fb"));
                        if (descriptor == null) {
                            connector.b();
                            notifyCallback.b(new n1.d_2("descriptor equals null"));
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                                connector.b();
                                notifyCallback.b(new n1.d_2("gatt writeDescriptor fail"));
                            }
                        }
                    }
                } else {
                    connector.b();
                    notifyCallback.b(new n1.d_2("gatt or characteristic equal null"));
                }
            } else {
                notifyCallback.b(new n1.d_2("this characteristic not support notify!"));
            }
        }
        // Only a non-empty MAC is saved, under "ConnectDevice", and kept as lastDeviceMac.
        if (bleDevice.b() != null && !bleDevice.b().equals("")) {
            SharedPreferences.Editor editor = service.prefs.edit();
            editor.putString("ConnectDevice", bleDevice.b());
            editor.apply();
            service.lastDeviceMac = bleDevice.b();
        }
        // Schedules InitStateCallback after 5000 through retryTask, even if subscribing failed.
        service.retryTask.schedule(5000, new InitStateCallback(service));
    }

    @Override
    public void e(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        j1.a_2 manager = j1.a_2.a_3.a;
        Log.e("BleService", "onDisConnected" + isActiveDisConnected + "    " + manager.f(service.lastDeviceMac));
        // service.device is kept only while manager.e still returns true for it.
        if (!manager.e(service.device)) {
            service.device = null;
        }
        if (isActiveDisConnected) {
            // 主动断开
            connectionEvent.state = 3;
        } else {
            // A toast is shown on every disconnect not started locally. A reconnect follows after
            // 300 ms only if reconnecting is set and no upgrade is running.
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
