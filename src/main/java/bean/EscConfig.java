package bean;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * ESC switches, frame 0x0A: enabled (byte 2), delay (byte 3, 60..90), the two switches (bytes 4
 * and 5) and level (byte 6, 0..1).
 */
public class EscConfig implements LiveEvent {
    public boolean enabled;
    public int delay = 60;
    public boolean switchOne;
    public boolean switchTwo;
    public int level;

    /**
     * A copy of this config.
     */
    public EscConfig getState() {
        EscConfig c = new EscConfig();
        c.enabled = enabled;
        c.delay = delay;
        c.switchOne = switchOne;
        c.switchTwo = switchTwo;
        c.level = level;
        return c;
    }
}
