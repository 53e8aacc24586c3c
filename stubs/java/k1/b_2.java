// Stand-in for the FastBle library (not served here): one operation on a characteristic of a
// link: finds it by service and characteristic UUID, writes it, and delivers time-outs and results
// through its handler e on the main thread. Messages: 17 notify time-out, 18 notify result
// (arg1 GATT status), 51 write time-out, 52 write result (arg1 GATT status).
package k1;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

public class b_2 {
    public BluetoothGatt a;
    public BluetoothGattService b;
    public BluetoothGattCharacteristic c;
    public final a_2 d;
    public final Handler e;
    /** The value being written. */
    public byte[] f;

    public b_2(a_2 bluetooth) {
        this.d = bluetooth;
        this.a = bluetooth.e;
        this.e = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 17:
                        ((l1.e_2) msg.obj).b(new n1.c_2());
                        break;
                    case 18: {
                        removeMessages(17);
                        l1.e_2 callback = (l1.e_2) msg.obj;
                        if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
                            callback.c();
                        } else {
                            callback.b(new n1.b_2(a, msg.arg1));
                        }
                        break;
                    }
                    case 51:
                    case 52: {
                        removeMessages(51);
                        l1.k_2 callback = (l1.k_2) msg.obj;
                        synchronized (d) {
                            if (d.c.get(callback.key) == callback) {
                                d.c.remove(callback.key);
                            }
                        }
                        if (msg.what == 51) {
                            callback.a(new n1.c_2());
                        } else if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
                            callback.b(1, 1, f);
                        } else {
                            callback.a(new n1.b_2(a, msg.arg1));
                        }
                        break;
                    }
                }
            }
        };
    }

    public UUID a(String uuid) {
        return uuid == null ? null : UUID.fromString(uuid);
    }

    /** Cancels the pending notify time-out. */
    public void b() {
        e.removeMessages(17);
    }

    /** Looks up the service and characteristic (null when the link lacks them). */
    public b_2 c(String serviceUuid, String characteristicUuid) {
        if (a != null && serviceUuid != null) {
            b = a.getService(a(serviceUuid));
        }
        if (b != null && characteristicUuid != null) {
            c = b.getCharacteristic(a(characteristicUuid));
        }
        return this;
    }

    /** Writes data to the characteristic; the callback hears the result. */
    public void d(byte[] data, l1.k_2 callback, String uuid) {
        if (data == null || data.length == 0) {
            callback.a(new n1.d_2("the data to be written is empty"));
            return;
        }
        if (a == null || c == null || (c.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            callback.a(new n1.d_2("this characteristic not support write!"));
            return;
        }
        f = data;
        callback.key = uuid;
        callback.handler = e;
        synchronized (d) {
            d.c.put(uuid, callback);
        }
        e.sendMessageDelayed(e.obtainMessage(51, callback), j1.a_2.a_3.a.g);
        c.setValue(data);
        if (!a.writeCharacteristic(c)) {
            e.removeMessages(51);
            synchronized (d) {
                d.c.remove(uuid);
            }
            callback.a(new n1.d_2("gatt writeCharacteristic fail"));
        }
    }
}
