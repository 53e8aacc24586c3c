// Stand-in for the FastBle library (not served here): what happens to a connection. Called on
// the main thread.
package l1;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

public abstract class b_2 {
    /** Connecting starts. */
    public abstract void f();

    /** Connecting failed. */
    public abstract void c(BleDevice device, n1.a_2 exception);

    /** Connected and services discovered. */
    public abstract void d(BleDevice device, BluetoothGatt gatt, int status);

    /** A connected device went away; active when this side disconnected. */
    public abstract void e(boolean active, BleDevice device, BluetoothGatt gatt, int status);
}
