// Stand-in for the XPopup library (not served here): the settings of one popup (field `popupInfo`
// of every popup).
package popup;

import android.view.View;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class DialogConfig {
    /** Back press closes the popup; otherwise the press is swallowed while it shows. */
    public Boolean dismissOnBackPressed = Boolean.TRUE;
    /** A tap on the dimmed area around the popup closes it. */
    public Boolean dismissOnTouchOutside = Boolean.TRUE;
    /** Colour of the layer behind the popup; 0 keeps the default dim. */
    public int backgroundColor;
    /** Told when the popup is dismissed. */
    public SimpleCallback xPopupCallback;
    /** Focus the popup's first text field and open the keyboard when it shows. */
    public boolean autoOpenSoftInput;
    /** The user must answer this popup (the callers also turn off back press and outside touch). */
    public boolean mandatory;
    /** Dim the activity behind the popup. */
    public boolean enableShadowBg = true;
    /** Kept; this stand-in always draws light panels. */
    public boolean isDarkTheme;
    /** Build the popup's views again (onCreate() runs again) on the next show after a dismiss. */
    public boolean isDestroyOnDismiss;
    /** Attached popups: centred under the anchor instead of starting at its left edge. */
    public boolean isCenter;
    /** Touches outside the popup reach the activity below instead of the popup. */
    public boolean isTouchThrough;
    /** Attached popups are placed at this view (below it, or above when there is no room). */
    public View anchorView;
    /** Set by the shopping popup; kept, not used by this stand-in. */
    public boolean viewMode;
    /** Show animation chosen by the caller; this stand-in shows popups without animation. */
    public int animation;
}
