// Stand-in for the XPopup library (not served here): popup life-cycle callback, set as the
// settings' `g`. Subclasses override b(popup), which runs after the popup is dismissed.
package n0;

import com.lxj.xpopup.core.BasePopupView;

public class p_2 {
    /** A number the subclass passes to tell its callbacks apart. */
    public final int kind;

    public p_2(int kind) {
        this.kind = kind;
    }

    /** Called after popupView has been dismissed. */
    public void b(BasePopupView popupView) {
    }
}
