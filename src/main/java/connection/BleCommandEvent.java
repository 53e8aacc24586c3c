package connection;

import com.jeremyliao.liveeventbus.core.LiveEvent;
import com.clj.fastble.data.BleDevice;

/**
 * A command for the BLE service: 0 scan, 1 stop scan, 2 connect device, 3 disconnect, 4 write
 * data, 7/8 command mode, 9 write data repeatedly.
 */
public class BleCommandEvent implements LiveEvent {
    public int type;
    public BleDevice device;
    public byte[] data;

    public BleCommandEvent(int type) {
        this.type = type;
    }

    public BleCommandEvent(int type, BleDevice device) {
        this.type = type;
        this.device = device;
    }

    public BleCommandEvent(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
