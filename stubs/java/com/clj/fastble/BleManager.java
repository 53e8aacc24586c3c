// Stand-in for the FastBle library (not served here): the BLE manager, one for the app
// (BleManager.getInstance()). BleService fills in its fields in onCreate.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.bluetooth.BleConnector;
import com.clj.fastble.bluetooth.MultipleBluetoothController;
import com.clj.fastble.bluetooth.SplitWriter;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.BleLog;

import java.util.List;

public class BleManager {
    private static class BleManagerHolder {
        private static final BleManager sBleManager = new BleManager();
    }

    public static BleManager getInstance() {
        return BleManagerHolder.sBleManager;
    }

    public Application context;
    public BleScanRuleConfig bleScanRuleConfig;
    public BluetoothAdapter bluetoothAdapter;
    /** The links. */
    public MultipleBluetoothController multipleBluetoothController;
    public BluetoothManager bluetoothManager;
    /** Most links kept connected at once. */
    public int maxConnectCount = 7;
    /** Time-out of a notify or write operation, ms. */
    public int operateTimeout = 5000;
    /** Connect retries after a failed attempt. */
    public int reConnectCount = 0;
    /** Pause before a connect retry, ms. */
    public long reConnectInterval = 5000L;
    /** Packet size of split writes. */
    public int splitWriteNum = 20;
    /** Connect time-out, ms. */
    public long connectOverTime = 10000L;

    /** Connects to the device; the callback hears how it goes. */
    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (!isBlueEnable()) {
            BleLog.i("Bluetooth not enable!");
            callback.onConnectFail(device, new OtherException("Bluetooth not enable!"));
            return null;
        }
        if (device == null || device.device == null) {
            callback.onConnectFail(device, new OtherException("Not Found Device Exception Occurred!"));
            return null;
        }
        return multipleBluetoothController.buildConnectingBle(device)
                .connect(bleScanRuleConfig != null && bleScanRuleConfig.autoConnect, callback);
    }

    public void disconnectAllDevice() {
        if (multipleBluetoothController != null) {
            multipleBluetoothController.disconnectAllDevice();
        }
    }

    public List<BleDevice> getAllConnectedDevice() {
        return multipleBluetoothController.getDeviceList();
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isConnected(BleDevice device) {
        return device != null && multipleBluetoothController != null
                && multipleBluetoothController.getBleBluetooth(device) != null;
    }

    public boolean isConnected(String mac) {
        if (mac == null || multipleBluetoothController == null) {
            return false;
        }
        for (BleDevice device : multipleBluetoothController.getDeviceList()) {
            if (mac.equalsIgnoreCase(device.getMac())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes data to a characteristic of a connected device; with split, longer data goes as
     * packets of splitWriteNum bytes, the next after the last succeeded (nextOnSuccess) and
     * interval ms.
     */
    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, boolean split,
                      boolean nextOnSuccess, long interval, BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        if (data == null) {
            BleLog.i("data is Null!");
            callback.onWriteFailure(new OtherException("data is Null!"));
            return;
        }
        BleBluetooth bluetooth = multipleBluetoothController.getBleBluetooth(device);
        if (bluetooth == null) {
            callback.onWriteFailure(new OtherException("This device not connect!"));
        } else if (split && data.length > splitWriteNum) {
            new SplitWriter(bluetooth, serviceUuid, characteristicUuid, data, splitWriteNum, nextOnSuccess, interval,
                    callback).writeNext();
        } else {
            new BleConnector(bluetooth).withUUIDString(serviceUuid, characteristicUuid)
                    .writeCharacteristic(data, callback, characteristicUuid);
        }
    }
}
