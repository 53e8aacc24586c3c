// Stand-in for the Android-PickerView library (not served here): the settings of an options
// picker popup (picker.e_2), filled in by the screens before they build one.
package e0;

import android.content.Context;
import android.view.ViewGroup;

import f0.b_2;

public class a_2 {
    /** Picker kind given to the constructor (1: options picker). */
    public final int type;
    /** Called on submit with the three selected positions and the view the popup was shown for. */
    public b_2 a;
    /** Labels drawn after the items of wheels 1..3. */
    public String b = "", c = "", d = "";
    /** Selected positions of wheels 1..3. */
    public int e, f, g;
    /** The view group the popup is added to (the activity's content view). */
    public ViewGroup i;
    public Context j;
    /** Title text. */
    public String k = "";
    /** Colours: submit text, cancel text, title text, selected item, other items. */
    public int l = 0xFF057DFF, m = 0xFF057DFF, n = 0xFF000000, o = 0xFF2A2A2A, p = 0xFFA8A8A8;
    /** Item text size in sp. */
    public int q = 18;
    /** Colours: wheel dividers, popup background, the dimmed area around it. */
    public int r = 0xFFD5D5D5, s = 0xFFFFFFFF, t = 0x60000000;
    /** Cyclic wheels and dialog mode: kept, not supported here (wheels end, the popup sits over i). */
    public boolean u, v;

    public a_2(int type) {
        this.type = type;
    }
}
