package item;

/**
 * A picked text option: the checked position, the position written to the settings, and the text
 * shown.
 */
public class BatterySettings {
    public int checkedIndex;
    public int defaultIndex;
    public String value;
}
