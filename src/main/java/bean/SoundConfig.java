package bean;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Battery setting, frame 0x07: enabled (byte 2), first the battery type code (byte 3, 0..3) and
 * second the cell count (byte 4).
 */
public class SoundConfig implements LiveEvent {
    public boolean enabled;
    public int first;
    public int second = 2;

    /**
     * A copy of this config.
     */
    public SoundConfig getState() {
        SoundConfig c = new SoundConfig();
        c.enabled = enabled;
        c.first = first;
        c.second = second;
        return c;
    }
}
