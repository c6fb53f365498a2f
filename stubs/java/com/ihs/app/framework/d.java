// Stand-in for the com.ihs framework's broadcast permission: the name of the app's own
// permission that guards the framework's broadcasts (declared in the manifest).
package com.ihs.app.framework;

import android.content.Context;

public class d {

    public static String a(Context context) {
        return context.getPackageName() + ".permission.FRAMEWORK_BROADCAST";
    }
}
