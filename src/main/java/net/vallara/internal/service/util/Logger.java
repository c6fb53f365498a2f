package net.vallara.internal.service.util;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void log(Context context, String message) {
        Log.d("VallaraService", message);
    }
}
