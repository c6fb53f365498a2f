// Stand-in for InMobi's interstitial (named f_2 as its callers name it): a load succeeds for a positive
// placement id, and b() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run
// on the main looper.
package com.inmobi.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import adsdk.FullScreenPlaceholder;
import adsdk.PlaceholderAd;

public class f_2 {
    /** The interstitial's listener (InterstitialAdEventListener). */
    public interface a_2 {
        /** onAdReceived */
        void a(f_2 ad);

        /** onAdLoadFailed */
        void a(f_2 ad, d_2 status);

        /** onAdRewardActionCompleted */
        void a(f_2 ad, Map<Object, Object> rewards);

        /** onAdLoadSucceeded */
        void b(f_2 ad);

        /** onAdInteraction */
        void b(f_2 ad, Map<Object, Object> params);

        /** onAdDisplayFailed */
        void c(f_2 ad);

        /** onAdWillDisplay */
        void d(f_2 ad);

        /** onAdDisplayed */
        void e(f_2 ad);

        /** onAdDismissed */
        void f(f_2 ad);

        /** onUserLeftApplication */
        void g(f_2 ad);
    }

    private final long placementId;
    private final a_2 listener;
    private final FullScreenPlaceholder<a_2> placeholder;

    public f_2(Context context, long placementId, a_2 listener) {
        this.placementId = placementId;
        this.listener = listener;
        placeholder = new FullScreenPlaceholder<>(context, new FullScreenPlaceholder.Events<a_2>() {
            @Override
            public void onLoaded(a_2 listener, boolean filled) {
                if (filled) {
                    listener.a(f_2.this);
                    listener.b(f_2.this);
                } else {
                    listener.a(f_2.this, new d_2("invalid placement id " + placementId));
                }
            }

            @Override
            public void onShown(a_2 listener) {
                listener.d(f_2.this);
                listener.e(f_2.this);
            }

            @Override
            public void onClicked(a_2 listener) {
                listener.b(f_2.this, new HashMap<Object, Object>());
            }

            @Override
            public void onClosed(a_2 listener) {
                listener.f(f_2.this);
            }
        });
        placeholder.setListener(listener);
    }

    /** load */
    public void a() {
        placeholder.load(placementId > 0);
    }

    /** show: once per load; without a loaded ad the display fails. */
    public void b() {
        if (!placeholder.show()) {
            PlaceholderAd.post(new Runnable() {
                @Override
                public void run() {
                    listener.c(f_2.this);
                }
            });
        }
    }
}
