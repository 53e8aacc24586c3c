package scan;

import com.jeremyliao.liveeventbus.core.LiveEvent;
import com.clj.fastble.data.BleDevice;

import java.util.LinkedHashMap;

/**
 * The devices found by a scan, by MAC in the order found, with the weakest signal accepted.
 * Posted on the bus whenever a new device is added.
 */
public class RssiFilter implements LiveEvent {
    public final Listener listener;
    public final int minRssi;
    public final LinkedHashMap<String, BleDevice> devices = new LinkedHashMap<>();

    public RssiFilter(Listener listener, int minRssi) {
        this.listener = listener;
        this.minRssi = minRssi;
    }

    public interface Listener {
        void onDeviceDiscovered(BleDevice bleDevice, boolean known, boolean rssiChanged);
    }
}
