package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.content.Context;
import android.content.ContextWrapper;

/** The context the native ad SDK gets: the application's, so a loaded ad holds no activity. */
class AdContextWrapper extends ContextWrapper {

    AdContextWrapper(Context context) {
        super(context.getApplicationContext());
    }
}
