// Stand-in for the FastBle library (not served here): a GATT operation or link ended with a
// non-zero status.
package n1;

import android.bluetooth.BluetoothGatt;

public class b_2 extends a_2 {
    public BluetoothGatt c;
    public int d;

    public b_2(BluetoothGatt gatt, int status) {
        super(101, "Gatt Exception Occurred! status " + status);
        this.c = gatt;
        this.d = status;
    }
}
