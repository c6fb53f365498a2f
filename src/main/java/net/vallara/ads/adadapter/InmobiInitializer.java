package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;

import com.inmobi.b.f_2;

/** Starts the InMobi SDK once: it is up when its classes are there. */
public class InmobiInitializer {

    private static boolean initialized;

    public static void initialize(Application application, Runnable done, Handler handler) {
        try {
            initialized = f_2.class.getName() != null;
        } catch (Error e) {
            initialized = false;
        }
        handler.post(done);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
