// Stand-in for the XPopup library (not served here): popup life-cycle callback, set as the
// settings' `xPopupCallback`. Subclasses override onDismiss(popup), which runs after the popup is
// dismissed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    /** A number the subclass passes to tell its callbacks apart. */
    public final int kind;

    public SimpleCallback(int kind) {
        this.kind = kind;
    }

    /** Called after popupView has been dismissed. */
    public void onDismiss(BasePopupView popupView) {
    }
}
