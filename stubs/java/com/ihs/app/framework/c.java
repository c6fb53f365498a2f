// Stand-in for the com.ihs framework's analytics switch: events reach the analytics logger
// (com.ihs.app.a.a_2) only while it is on.
package com.ihs.app.framework;

public class c {

    private static volatile boolean analyticsEnabled;

    public static void a(boolean enabled) {
        analyticsEnabled = enabled;
    }

    public static boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }
}
