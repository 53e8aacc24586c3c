// Stand-in for the FastBle library (not served here): the link to one device. Connects with
// BluetoothDevice.connectGatt, discovers the services and hands the GATT events to the callbacks,
// always on the main thread.
package k1;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    public final BleDevice a;
    /** Notify callbacks by characteristic UUID (callers lock this object to change it). */
    public final HashMap<String, l1.e_2> b = new HashMap<>();
    /** Write callbacks by characteristic UUID. */
    public final HashMap<String, l1.k_2> c = new HashMap<>();
    /** The GATT link; null once closed. */
    public BluetoothGatt e;
    /** The connect callback. */
    public l1.b_2 f;
    /** 0 idle, 1 connecting, 2 connected, 3 gone. */
    public int g;
    /** This side asked to disconnect. */
    public boolean h;
    /** Connect attempts retried so far. */
    public int i;
    public boolean autoConnect;
    public final Handler j = new Handler(Looper.getMainLooper());

    public a_2(BleDevice device) {
        this.a = device;
    }

    /** Connecting took longer than the manager's connect time. */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (g == 1) {
                failed(new n1.c_2());
            }
        }
    };

    /** GATT events come on a binder thread; each is handled on the main thread, for the current link only. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            j.post(new Runnable() {
                @Override
                public void run() {
                    stateChanged(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            j.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != e || g != 1) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        g = 2;
                        i = 0;
                        j1.a_2.a_3.a.d.c(a_2.this);
                        f.d(a, gatt, status);
                    } else {
                        failed(new n1.b_2(gatt, status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String uuid = descriptor.getCharacteristic().getUuid().toString();
            for (l1.e_2 callback : notifyCallbacks(uuid)) {
                if (callback.b != null) {
                    callback.b.obtainMessage(18, status, 0, callback).sendToTarget();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            synchronized (a_2.this) {
                for (Map.Entry<String, l1.k_2> entry : c.entrySet()) {
                    l1.k_2 callback = entry.getValue();
                    if (entry.getKey().equalsIgnoreCase(uuid) && callback.handler != null) {
                        callback.handler.obtainMessage(52, status, 0, callback).sendToTarget();
                    }
                }
            }
        }
    };

    private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
        final byte[] data = value == null ? null : value.clone();
        for (final l1.e_2 callback : notifyCallbacks(characteristic.getUuid().toString())) {
            j.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(data);
                }
            });
        }
    }

    private synchronized List<l1.e_2> notifyCallbacks(String uuid) {
        List<l1.e_2> list = new ArrayList<>();
        for (Map.Entry<String, l1.e_2> entry : b.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(uuid)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /** Starts connecting; the callback hears f() now and the outcome later. */
    public BluetoothGatt a(boolean autoConnect, l1.b_2 callback) {
        this.f = callback;
        this.autoConnect = autoConnect;
        this.h = false;
        this.i = 0;
        callback.f();
        return connect();
    }

    private BluetoothGatt connect() {
        g = 1;
        j.postDelayed(timeout, j1.a_2.a_3.a.k);
        BluetoothDevice device = a.a;
        if (Build.VERSION.SDK_INT >= 23) {
            e = device.connectGatt(j1.a_2.a_3.a.a, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            e = device.connectGatt(j1.a_2.a_3.a.a, autoConnect, gattCallback);
        }
        if (e == null) {
            failed(new n1.d_2("GATT connect exception occurred!"));
        }
        return e;
    }

    private void stateChanged(BluetoothGatt gatt, int status, int newState) {
        if (gatt != e) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && g == 1) {
            j.removeCallbacks(timeout);
            if (!gatt.discoverServices()) {
                failed(new n1.d_2("GATT discover services exception occurred!"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (g == 1) {
                failed(new n1.b_2(gatt, status));
            } else if (g == 2) {
                g = 3;
                close();
                j1.a_2.a_3.a.d.d(this);
                f.e(h, a, gatt, status);
            }
        }
    }

    /** Connecting failed: retried up to the manager's count unless this side gave up, else reported. */
    private void failed(n1.a_2 exception) {
        j.removeCallbacks(timeout);
        close();
        j1.a_2 manager = j1.a_2.a_3.a;
        if (!h && i < manager.h) {
            i++;
            g = 1;
            j.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (g == 1 && !h) {
                        connect();
                    }
                }
            }, manager.i);
            return;
        }
        g = 3;
        manager.d.d(this);
        f.c(a, exception);
    }

    private void close() {
        if (e != null) {
            e.disconnect();
            e.close();
            e = null;
        }
        synchronized (this) {
            b.clear();
            c.clear();
        }
    }

    /** Disconnects; the callback hears e(true, ...) once the link is down. */
    public void c() {
        h = true;
        if (e != null) {
            e.disconnect();
        }
    }

    /** Drops the link without telling the callback. */
    public void d() {
        h = true;
        g = 3;
        j.removeCallbacksAndMessages(null);
        close();
    }
}
