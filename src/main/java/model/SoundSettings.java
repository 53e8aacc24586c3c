package model;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Sound settings, frame 0x08: bytes 2..13 in field order.
 */
public class SoundSettings implements LiveEvent {
    public boolean startSoundToggle;        // byte 2
    public int startSoundEnable;            // byte 3, start sound level 0..100
    public boolean stopSoundToggle;         // byte 4
    public int stopSoundEnable;             // byte 5, stop sound level 0..100
    public int audioCustomOption;           // byte 6, tone 0..1
    public boolean reverseSoundToggle;      // byte 7
    public int reverseSoundEnable;          // byte 8, reverse sound level 0..100
    public boolean audioEffectiveSoundEnable; // byte 9
    public boolean hornToggle;              // byte 10
    public int audioVolume;                 // byte 11, 0..1
    public int hornVolume;                  // byte 12, 0..100
    public int audioEffectiveSound;         // byte 13, alarm 0..1

    public SoundSettings copy() {
        SoundSettings s = new SoundSettings();
        s.startSoundToggle = startSoundToggle;
        s.startSoundEnable = startSoundEnable;
        s.stopSoundToggle = stopSoundToggle;
        s.stopSoundEnable = stopSoundEnable;
        s.audioCustomOption = audioCustomOption;
        s.reverseSoundToggle = reverseSoundToggle;
        s.reverseSoundEnable = reverseSoundEnable;
        s.audioEffectiveSoundEnable = audioEffectiveSoundEnable;
        s.hornToggle = hornToggle;
        s.audioVolume = audioVolume;
        s.hornVolume = hornVolume;
        s.audioEffectiveSound = audioEffectiveSound;
        return s;
    }
}
