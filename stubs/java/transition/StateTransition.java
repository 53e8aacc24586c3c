// Stand-in for the StateLayout library (com.fingdo.statelayout, not served here): switches a
// StateLayout from the view it shows to another one.
package transition;

import android.view.View;

public final class StateTransition {

    /** Hides from and shows to; with useAnimation, to fades in over duration ms. */
    public static void switchView(boolean useAnimation, long duration, View from, View to) {
        if (from != null && from != to) {
            from.setVisibility(View.GONE);
        }
        to.setVisibility(View.VISIBLE);
        if (useAnimation && from != to) {
            to.setAlpha(0f);
            to.animate().alpha(1f).setDuration(duration);
        }
    }
}
