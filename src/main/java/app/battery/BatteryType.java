package app.battery;

/**
 * The battery types the device knows; value is the code in frame 0x07.
 */
public enum BatteryType {
    LIPO("LiPo", 0), LIHV("LiHV", 1), LIFE("LiFe", 2), NIMH("NiMH", 3);

    public final String label;
    public final int value;

    BatteryType(String label, int value) {
        this.label = label;
        this.value = value;
    }

    // the picker shows the label
    @Override
    public String toString() {
        return label;
    }

    // an unknown code gives LIPO
    public static BatteryType fromCode(int code) {
        for (BatteryType type : values()) {
            if (type.value == code) {
                return type;
            }
        }
        return LIPO;
    }
}
