package model;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Device status, frame 0x06: channel the status code (byte 2, 0 is an error), timeout the voltage
 * in millivolts (bytes 3..6 little-endian), then the enabled, reverse and lock flags (bytes 12..14)
 * that enable the brightness bar and the first and second gear bars.
 */
public class ChannelEnableEvent implements LiveEvent {
    public int channel;
    public int timeout;
    public boolean enabled;
    public boolean reverse;
    public boolean lock;

    @Override
    public String toString() {
        return "ChannelEnableEvent{channel=" + channel + ", timeout=" + timeout + ", enabled=" + enabled
                + ", reverse=" + reverse + ", lock=" + lock + "}";
    }
}
