// Stand-in for the com.ihs keep-alive SDK's service: a started service that stays up (sticky when
// asked), in the foreground when the app hands it a notification.
package com.ihs.device.permanent;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PermanentService extends Service {

    /** What the app hands the keep-alive service. */
    public interface a_2 {
        /** The foreground notification, or null to stay in the background. */
        Notification a();

        /** The foreground notification's id. */
        int b();

        /** Called when the service stops. */
        void c();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a_2 config = com.ihs.device.permanent.a_2.config;
        if (config != null && com.ihs.device.permanent.a_2.foreground) {
            Notification notification = config.a();
            if (notification != null) {
                startForeground(config.b(), notification);
            }
        }
        Runnable onStarted = com.ihs.device.permanent.a_2.onStarted;
        if (onStarted != null) {
            onStarted.run();
        }
        return com.ihs.device.permanent.a_2.sticky ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a_2 config = com.ihs.device.permanent.a_2.config;
        if (config != null) {
            config.c();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
