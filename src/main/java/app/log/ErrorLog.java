/*
 * Writes one error-level Android log line.
 */
package app.log;

import android.util.Log;

public final class ErrorLog
{
    public static void logError(final String context, final Throwable throwable, final String tag)
    {
        // The throwable is concatenated as text, so only its toString output appears, appended
        // directly after the context with no separator.
        Log.e(tag, context + throwable);
    }
}
