// Stand-in for the com.ihs keep-alive SDK's entry point: starts PermanentService with the app's
// settings.
package com.ihs.device.permanent;

import android.content.Context;
import android.content.Intent;

import com.ihs.app.framework.b_2;
import com.ihs.commons.f.e;

public class a_2 {

    static volatile boolean foreground;
    static volatile boolean sticky;
    static volatile Runnable onStarted;
    static volatile PermanentService.a_2 config;

    /**
     * Starts the keep-alive service: in the foreground when the config gives a notification,
     * restarted by the system when sticky; onStarted (may be null) runs each time it starts.
     */
    public static void a(boolean foreground, boolean sticky, Runnable onStarted, PermanentService.a_2 config) {
        a_2.foreground = foreground;
        a_2.sticky = sticky;
        a_2.onStarted = onStarted;
        a_2.config = config;
        Context context = b_2.b();
        try {
            context.startService(new Intent(context, PermanentService.class));
        } catch (IllegalStateException ex) {
            // the system refuses to start services of an app in the background
            e.d("PermanentService", "not started: " + ex);
        }
    }
}
