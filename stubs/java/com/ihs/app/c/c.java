// Stand-in for the com.ihs framework's launch info: first session, first launch since install,
// first launch after an upgrade, version name.
package com.ihs.app.c;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ihs.app.framework.b_2;
import com.ihs.app.framework.f;

public class c {

    /** True until a second session has started. */
    public static boolean a() {
        return f.getSessionCount() <= 1;
    }

    /** True in the first launch since install. */
    public static boolean b() {
        return b_2.g().b == b_2.e().b;
    }

    /** True in the first launch after the app's version code went up. */
    public static boolean c() {
        return b_2.isUpgradeLaunch();
    }

    /** The app's version name. */
    public static String f() {
        Context context = b_2.b();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }
}
