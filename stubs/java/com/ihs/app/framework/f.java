// Stand-in for the com.ihs framework's session monitor: a session starts when the first activity
// of the app is started and ends when the last started one stops (not for a configuration
// change). One count for the whole process; each monitor hears the session id (counted up in the
// default preferences) on its own handler.
package com.ihs.app.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ihs.commons.f.i;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class f {

    public interface a_2 {
        /** A session started. */
        void a(int sessionId);

        /** The session ended. */
        void b(int sessionId);
    }

    private static final String KEY_SESSION_COUNT = "hs.app.session_count";

    private static final List<f> monitors = new CopyOnWriteArrayList<>();
    private static boolean registered;
    private static int startedActivities;
    private static boolean restartingForConfigChange;
    private static int sessionId;

    private final Application application;
    private final a_2 listener;
    private Handler handler;

    public f(Context context, a_2 listener) {
        this.application = (Application) context.getApplicationContext();
        this.listener = listener;
    }

    /** Starts listening; the callbacks run on the given handler. */
    public void a(Handler handler) {
        this.handler = handler;
        register(application);
        monitors.add(this);
    }

    /** Stops listening. */
    public void a() {
        monitors.remove(this);
    }

    /** The number of sessions started since install (the current one included). */
    public static int getSessionCount() {
        return i.a().a(KEY_SESSION_COUNT, 0);
    }

    private void notify(final boolean start, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    listener.a(id);
                } else {
                    listener.b(id);
                }
            }
        });
    }

    private static synchronized void register(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    if (restartingForConfigChange) {
                        restartingForConfigChange = false;
                        return;
                    }
                    sessionId = getSessionCount() + 1;
                    i.a().c(KEY_SESSION_COUNT, sessionId);
                    for (f monitor : monitors) {
                        monitor.notify(true, sessionId);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    if (activity.isChangingConfigurations()) {
                        restartingForConfigChange = true;
                        return;
                    }
                    for (f monitor : monitors) {
                        monitor.notify(false, sessionId);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
