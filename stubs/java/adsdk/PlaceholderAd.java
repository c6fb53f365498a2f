// Shared part of the ad SDK stand-ins (com.facebook.ads, com.facebook.bidding, com.google.android.gms.ads,
// com.inmobi, com.mopub, com.smaato, com.unity3d.ads): no ad network is reached. A load succeeds with a
// plain placeholder ad, either a solid view that says "Ad" (PlaceholderBanner) or a full screen that says
// "Ad" with a close control (PlaceholderAdActivity). The SDKs' callbacks are delivered on the main looper.
package adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class PlaceholderAd {
    /** What a full-screen placeholder ad reports: shown once, clicked on each tap, closed once. */
    public interface Listener {
        void onShown();

        void onClicked();

        void onClosed();
    }

    static final String EXTRA_SHOW_ID = "adsdk.show_id";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Listener> pendingShows = new HashMap<>();
    private static int lastShowId;

    private PlaceholderAd() {
    }

    /** Runs an SDK callback on the main looper, after the call that caused it has returned. */
    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    /** Opens the full-screen placeholder ad; its events go to the listener. */
    public static synchronized void showFullScreen(Context context, Listener listener) {
        int showId = ++lastShowId;
        pendingShows.put(showId, listener);
        Intent intent = new Intent(context, PlaceholderAdActivity.class).putExtra(EXTRA_SHOW_ID, showId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static synchronized Listener listenerOf(int showId) {
        return pendingShows.get(showId);
    }

    static synchronized void endShow(int showId) {
        pendingShows.remove(showId);
    }

    /** The "Ad" label on a solid background of the given colour. */
    static TextView label(Context context, String text, int color, float textSizeSp) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(textSizeSp);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(color);
        return label;
    }
}
