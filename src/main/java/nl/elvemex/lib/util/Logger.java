package nl.elvemex.lib.util;

import android.util.Log;

/**
 * Debug logging under the caller's tag.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
