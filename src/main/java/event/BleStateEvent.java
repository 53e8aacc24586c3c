package event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Result of a scan-and-connect to the saved device: event 0 started, 1 not found, 2 found.
 */
public class BleStateEvent implements LiveEvent {
    public int event;
    public boolean isScanAll;

    public BleStateEvent(int event) {
        this.event = event;
    }
}
