package state;

import android.content.Context;

import java.util.HashMap;

import bean.EscConfig;
import bean.SoundConfig;
import model.LightConfig;
import model.SettingsPayload;
import model.SoundSettings;

/**
 * The app-wide copy of the device settings the screens edit and send. Each screen keeps the last
 * state it received from the device here, and builds its frames from these objects.
 */
public class AppState {
    public static AppState appState;

    public static AppState getInstance() {
        if (appState == null) {
            appState = new AppState();
        }
        return appState;
    }

    public static AppState instance() {
        return getInstance();
    }

    public Context context;
    // status code to name, filled on first use by the home screen
    public HashMap<Integer, String> modeNames;
    public int deviceType;

    // ESC switches (frame 0x0A), the setting screen's copy
    public EscConfig escState = new EscConfig();
    // battery type and cells (frame 0x07)
    public SoundConfig soundState = new SoundConfig();
    // sound settings (frame 0x08)
    public SoundSettings boatSoundSettings = new SoundSettings();
    // ESC settings (frame 0x09)
    public SettingsPayload lastPayload = new SettingsPayload();
    // light config (frame 0x03)
    public LightConfig config = new LightConfig();
    // the 12 light states (frame 0x04) and the 12 SBUS channel codes (frame 0x0D)
    public byte[] lightStates = new byte[12];
    public byte[] sbusBytes = new byte[12];

    public EscConfig getEscConfig() {
        return escState;
    }

    public SoundConfig getSoundConfig() {
        return soundState;
    }

    public SoundSettings getBoatSoundSettings() {
        return boatSoundSettings;
    }

    public SettingsPayload getSettings() {
        return lastPayload;
    }

    public LightConfig getConfig() {
        return config;
    }

    public byte[] getLightStates() {
        return lightStates;
    }

    public byte[] getSbusBytes() {
        return sbusBytes;
    }
}
