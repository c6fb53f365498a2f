package net.vallara.internal.service.utils;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the service library: a static one-line form, and a tagged instance whose log()
 * joins its parts with spaces.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public Logger(Context context, String tag) {
        this(tag);
    }

    public void log(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(text.length() == 0 ? "" : " ").append(part);
        }
        Log.d("VallaraService", tag + ": " + text);
    }

    public static void log(Context context, String message) {
        Log.d("VallaraService", message);
    }
}
