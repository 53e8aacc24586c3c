package model;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Light config, frame 0x03: mode (byte 2, 0..2), level (byte 3, 0..1), speed (byte 4, 0..3),
 * brightness (byte 6, 0..100).
 */
public class LightConfig implements LiveEvent {
    public int mode;
    public int level;
    public int speed;
    public int brightness;
    public int deviceType;

    public int getDeviceType() {
        return deviceType;
    }
}
