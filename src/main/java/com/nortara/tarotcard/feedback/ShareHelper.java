/*
 * Shares plain text either with one target app package or through the system chooser, logging the
 * share before launching it. A static timestamp shared by all calls drops requests that arrive
 * within one second of the last accepted one.
 */
package com.nortara.tarotcard.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityOptionsCompat;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;

import java.net.URLEncoder;

public class ShareHelper {
    /**
     * -1 means no share has been accepted yet, so the first call always passes the one-second
     * check.
     */
    private static long lastShareTime = -1;

    public enum SharePlatform {Facebook, Others}

    public static void share(Activity activity, String text, SharePlatform platform, String from, String fromType, String fromContent, String fromId) {
        // Ignore repeated share requests within one second
        if (System.currentTimeMillis() - lastShareTime <= 1000) {
            return;
        }

        // The time is recorded before the intent is built, so even a request that ends at the
        // toast blocks repeats. For example, if a share is accepted at 5000 ms, a call at 5800 is
        // dropped and one at 6001 proceeds.
        lastShareTime = System.currentTimeMillis();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        com.melrovik.fcmbehavior.BehaviorLog.a("share");

        if (platform.equals(SharePlatform.Facebook)) {
            com.ihs.app.a.a_2.a("share_success", "type", "facebook");
            if (AppUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                intent.setPackage("com.facebook.katana");
            } else {
                // When that app package is missing, the text is URL-encoded into the web sharer
                // link and opened with ACTION_VIEW instead of ACTION_SEND.
                String url = "https://www.facebook.com/sharer/sharer.php?u=" + urlEncode(text);
                intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } else {
            com.ihs.app.a.a_2.a("share_success", "type", "others");
            intent = Intent.createChooser(intent, activity.getResources().getString(R.string.j3));
            if (intent == null) {
                ToastUtils.showToast(R.string.cx);
                return;
            }
        }
        ActivityLauncher.launch(activity, intent, 800, ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.r, 0).toBundle());
    }


    private static String urlEncode(String url) {
        // Null text becomes an empty string, and if encoding throws, the text is returned
        // unencoded.
        if (url == null) {
            return "";
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
