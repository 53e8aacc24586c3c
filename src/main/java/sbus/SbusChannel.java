package sbus;

/**
 * The SBUS channels a slot can be mapped to; code is the byte sent in frame 0x0D. The labels are
 * set from string resources when the app starts.
 */
public enum SbusChannel {
    SBUS0(0), SBUS1(1), SBUS2(2), SBUS3(3), SBUS4(4), SBUS5(5), SBUS6(6), SBUS7(7),
    SBUS8(8), SBUS9(9), SBUS10(10), SBUS11(11), SBUS12(12), SBUS13(13), SBUS14(14), SBUS15(15);

    public final int code;
    public String label;

    SbusChannel(int code) {
        this.code = code;
        this.label = name();
    }

    // the picker shows the label
    @Override
    public String toString() {
        return label;
    }
}
