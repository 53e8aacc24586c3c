// Stand-in for the FastBle library (not served here): the BLE manager, one for the app
// (j1.a_2.a_3.a). BleService fills in its fields in onCreate.
package j1;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public class a_2 {
    public static class a_3 {
        public static final a_2 a = new a_2();
    }

    public Application a;
    /** The scan rule. */
    public o1.d_2 b;
    public BluetoothAdapter c;
    /** The links. */
    public k1.c_2 d;
    public BluetoothManager e;
    /** Most links kept connected at once. */
    public int f = 7;
    /** Time-out of a notify or write operation, ms. */
    public int g = 5000;
    /** Connect retries after a failed attempt. */
    public int h = 0;
    /** Pause before a connect retry, ms. */
    public long i = 5000L;
    /** Packet size of split writes. */
    public int j = 20;
    /** Connect time-out, ms. */
    public long k = 10000L;

    /** Connects to the device; the callback hears how it goes. */
    public BluetoothGatt a(BleDevice device, l1.b_2 callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (!d()) {
            p1.a_2.a("Bluetooth not enable!");
            callback.c(device, new n1.d_2("Bluetooth not enable!"));
            return null;
        }
        if (device == null || device.a == null) {
            callback.c(device, new n1.d_2("Not Found Device Exception Occurred!"));
            return null;
        }
        return d.b(device).a(b != null && b.e, callback);
    }

    /** Disconnects every device. */
    public void b() {
        if (d != null) {
            d.e();
        }
    }

    /** The connected devices. */
    public List<BleDevice> c() {
        return d.f();
    }

    /** Bluetooth is on. */
    public boolean d() {
        return c != null && c.isEnabled();
    }

    public boolean e(BleDevice device) {
        return device != null && d != null && d.a(device) != null;
    }

    public boolean f(String mac) {
        if (mac == null || d == null) {
            return false;
        }
        for (BleDevice device : d.f()) {
            if (mac.equalsIgnoreCase(device.b())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes data to a characteristic of a connected device; with split, longer data goes as
     * packets of j bytes, the next after the last succeeded (nextOnSuccess) and interval ms.
     */
    public void g(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, boolean split,
                  boolean nextOnSuccess, long interval, l1.k_2 callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        if (data == null) {
            p1.a_2.a("data is Null!");
            callback.a(new n1.d_2("data is Null!"));
            return;
        }
        k1.a_2 bluetooth = d.a(device);
        if (bluetooth == null) {
            callback.a(new n1.d_2("This device not connect!"));
        } else if (split && data.length > j) {
            new k1.d_2(bluetooth, serviceUuid, characteristicUuid, data, j, nextOnSuccess, interval, callback).a();
        } else {
            new k1.b_2(bluetooth).c(serviceUuid, characteristicUuid).d(data, callback, characteristicUuid);
        }
    }
}
