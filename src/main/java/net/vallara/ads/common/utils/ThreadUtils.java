package net.vallara.ads.common.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/** Background work on named threads: the tasks given one name run in order on its thread. */
public class ThreadUtils {

    private static final Map<String, Handler> THREADS = new HashMap<>();

    public static synchronized void runOnNamedThread(Runnable task, String name) {
        Handler handler = THREADS.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            THREADS.put(name, handler);
        }
        handler.post(task);
    }
}
