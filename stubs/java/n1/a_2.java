// Stand-in for the FastBle library (not served here): a BLE failure handed to the callbacks.
package n1;

public abstract class a_2 {
    /** Kind: 100 timeout, 101 GATT status, 102 other. */
    public int a;
    /** Text of the failure. */
    public String b;

    public a_2(int code, String text) {
        this.a = code;
        this.b = text;
    }

    @Override
    public String toString() {
        return "BleException { code=" + a + ", description='" + b + "'}";
    }
}
