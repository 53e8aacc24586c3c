package event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Password state from the device: 0 asks for the connection password, 1 accepted, 2 no password
 * set yet.
 */
public class PasswordStateEvent implements LiveEvent {
    public int state;

    public PasswordStateEvent(int state) {
        this.state = state;
    }
}
