/*
 * Carries the ESC settings of frame 0x09 as typed fields. copy duplicates them field by field, so
 * an edited copy leaves the original as it was.
 */
package model;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * ESC settings, frame 0x09: bytes 2..13 in field order.
 */
public class SettingsPayload implements LiveEvent {
    public boolean delayEnabled;    // byte 2
    /**
     * Starts at the bottom of its 5..60 range, so a fresh payload holds a valid value instead of
     * 0, and the same goes for amperes.
     */
    public int delaySeconds = 5;    // byte 3, 5..60 s
    public int bodyLevel;           // byte 4, 0..100
    public boolean switchOneOn;     // byte 5
    public boolean switchTwoOn;     // byte 6
    public int amperes = 5;         // byte 7, 5..60 A
    public int mode;                // byte 8, 0..1
    public int type;                // byte 9, 0..1
    public int brake;               // byte 10, 0..2
    public int angle;               // byte 11, 0..30 degrees
    public int firstGear;           // byte 12, 0..100
    public int secondGear;          // byte 13, 0..100

    /**
     * Starts from a new instance and then overwrites its defaults of 5 for delaySeconds and
     * amperes with the source values.
     */
    public SettingsPayload copy() {
        SettingsPayload p = new SettingsPayload();
        p.delayEnabled = delayEnabled;
        p.delaySeconds = delaySeconds;
        p.bodyLevel = bodyLevel;
        p.switchOneOn = switchOneOn;
        p.switchTwoOn = switchTwoOn;
        p.amperes = amperes;
        p.mode = mode;
        p.type = type;
        p.brake = brake;
        p.angle = angle;
        p.firstGear = firstGear;
        p.secondGear = secondGear;
        return p;
    }
}
