// Stand-in for the com.ihs framework's Application base: holds the app context, tells the main
// process, and counts launches in the default preferences (launch id, first launch, launch after
// an upgrade).
package com.ihs.app.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.ihs.commons.f.i;

public class b_2 extends Application {

    private static final String KEY_LAUNCH_COUNT = "hs.app.launch_count";
    private static final String KEY_FIRST_LAUNCH_ID = "hs.app.first_launch_id";
    private static final String KEY_LAST_VERSION_CODE = "hs.app.last_version_code";

    /** One launch of the app's main process. */
    public static class LaunchInfo {
        /** Launch id: 1 for the first launch since install, then counting up. */
        public final int b;

        LaunchInfo(int launchId) {
            this.b = launchId;
        }
    }

    private static Context context;
    private static LaunchInfo currentLaunch;
    private static LaunchInfo firstLaunch;
    private static boolean upgradeLaunch;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (i()) {
            recordLaunch();
        }
    }

    private void recordLaunch() {
        i prefs = i.a();
        int launchId = prefs.a(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.c(KEY_LAUNCH_COUNT, launchId);
        if (!prefs.a(KEY_FIRST_LAUNCH_ID)) {
            prefs.c(KEY_FIRST_LAUNCH_ID, launchId);
        }
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            versionCode = 0;
        }
        upgradeLaunch = prefs.a(KEY_LAST_VERSION_CODE) && prefs.a(KEY_LAST_VERSION_CODE, versionCode) < versionCode;
        prefs.c(KEY_LAST_VERSION_CODE, versionCode);
        currentLaunch = new LaunchInfo(launchId);
        firstLaunch = new LaunchInfo(prefs.a(KEY_FIRST_LAUNCH_ID, launchId));
    }

    /** The application context. */
    public static Context b() {
        return context;
    }

    /** The current launch. */
    public static LaunchInfo g() {
        return currentLaunch;
    }

    /** The first launch since install. */
    public static LaunchInfo e() {
        return firstLaunch;
    }

    /** True when this launch is the first one after the app's version code went up. */
    public static boolean isUpgradeLaunch() {
        return upgradeLaunch;
    }

    /** True in the app's main process (the one named like the package). */
    public boolean i() {
        String processName = null;
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        return processName == null || processName.equals(getPackageName());
    }
}
