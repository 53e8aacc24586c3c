/*
 * Holds the controller settings carried by frame 0x1C, with one field for each byte. copy gives a
 * field-by-field duplicate, so changes made to the copy leave this instance untouched.
 */
package model;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Controller settings, frame 0x1C: enabled (byte 2), flag (byte 3), throttle (4), steering (5),
 * channel (6), the five switches (7..11), reverse (12).
 */
public class ControllerSettings implements LiveEvent {
    public boolean enabled;
    public boolean flag;
    public int throttleIndex;
    public int steeringIndex;
    public int channelIndex;
    public boolean switchFirst;
    public boolean switchSecond;
    public boolean switchThird;
    public boolean switchFourth;
    public boolean switchFifth;
    public int reverseIndex;

    /**
     * Every field is a primitive, so this shallow copy shares nothing with its source. A field
     * added to the class must also be copied here, or the copy keeps that field's default.
     */
    public ControllerSettings copy() {
        ControllerSettings s = new ControllerSettings();
        s.enabled = enabled;
        s.flag = flag;
        s.throttleIndex = throttleIndex;
        s.steeringIndex = steeringIndex;
        s.channelIndex = channelIndex;
        s.switchFirst = switchFirst;
        s.switchSecond = switchSecond;
        s.switchThird = switchThird;
        s.switchFourth = switchFourth;
        s.switchFifth = switchFifth;
        s.reverseIndex = reverseIndex;
        return s;
    }
}
