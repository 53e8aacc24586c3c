package util;

import android.content.Context;

/**
 * Converts dp to pixels for the current screen.
 */
public final class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
