package model;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * What the device reports about itself: version and hardware (frame 0x00), model (0x01), serial
 * (0x02). The home screen shows voltage, current and temperature as text.
 */
public class DeviceInfo implements LiveEvent {
    public int version;
    public String hardware;
    public String model;
    public String serial;
    public String voltage;
    public String current;
    public String temperature;
}
