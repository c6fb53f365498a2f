// Stand-in for the attribution SDK's result store, which is not rebuilt: the media source is read
// from the preference the attribution result would write, empty (organic) when there is none.
package net.vallara.common.analytics.c;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The install attribution the attribution SDK reported with its hs.app.appsflyer.result
 * broadcast: b() is the media source, empty for an organic install.
 */
public class a_2 {

    public static final String PREF_MEDIA_SOURCE = "hs.app.appsflyer.media_source";

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 b(Context context) {
        return new a_2(context.getApplicationContext());
    }

    public String b() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_MEDIA_SOURCE, "");
    }
}
