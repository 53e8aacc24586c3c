package light;

/**
 * One light row: name string id, icon drawable id and its state value 0..3.
 */
public class LightItem {
    public int name;
    public int iconRes;
    public int value;

    public LightItem(int name, int iconRes, int value) {
        this.name = name;
        this.iconRes = iconRes;
        this.value = value;
    }
}
