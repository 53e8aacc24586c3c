package model;

/**
 * One option of a controller selection list: icon, name and whether it is the chosen one.
 */
public class ControllerItem {
    public int iconRes;
    public String name;
    public boolean selected;

    public ControllerItem(int iconRes, String name, boolean selected) {
        this.iconRes = iconRes;
        this.name = name;
        this.selected = selected;
    }
}
