package app.theme;

import android.graphics.Color;

/**
 * Colours shared by the popups; primaryColor marks the focused input field.
 */
public final class ThemeColors {
    public static int primaryColor = Color.parseColor("#121212");
}
