package event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Connection state: 0 connecting, 1 connect failed, 2 connected, 3 disconnected here, 4 link lost.
 */
public class BleEvent implements LiveEvent {
    public int state;

    public BleEvent(int state) {
        this.state = state;
    }
}
