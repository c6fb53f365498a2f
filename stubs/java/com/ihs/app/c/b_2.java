// Stand-in for the com.ihs framework's store-rating link: opens the app's page in the Play Store
// app, or on the web when no store app is there.
package com.ihs.app.c;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class b_2 {

    public static void b() {
        Context context = com.ihs.app.framework.b_2.b();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        context.startActivity(intent);
    }
}
