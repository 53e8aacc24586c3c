package app.battery;

/**
 * A picked option: its position in the option list, the label shown and the value sent.
 */
public class BatterySettings {
    public int index;
    public String label;
    public int value;

    public BatterySettings() {
    }

    public BatterySettings(String label, int index, int value) {
        this.label = label;
        this.index = index;
        this.value = value;
    }

    // the picker shows the label
    @Override
    public String toString() {
        return label;
    }
}
