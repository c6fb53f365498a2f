// Stand-in for InMobi's banner (named e_2 as its callers name it): a solid view that says "Ad". A load
// succeeds for a positive placement id; the banner reports itself displayed when first shown, and a
// tap as an interaction. Callbacks run on the main looper.
package com.inmobi.b;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;

import adsdk.PlaceholderAd;
import adsdk.PlaceholderBanner;

public class e_2 extends PlaceholderBanner {
    /** The banner's listener (BannerAdListener). */
    public interface b_2 {
        /** onAdLoadSucceeded */
        void a(e_2 banner);

        /** onAdLoadFailed */
        void a(e_2 banner, d_2 status);

        /** onAdInteraction */
        void a(e_2 banner, java.util.Map<Object, Object> params);

        /** onAdDisplayed */
        void b(e_2 banner);

        /** onAdRewardActionCompleted */
        void b(e_2 banner, java.util.Map<Object, Object> rewards);

        /** onAdDismissed */
        void c(e_2 banner);

        /** onUserLeftApplication */
        void d(e_2 banner);
    }

    private final long placementId;
    private b_2 listener;
    private boolean autoRefresh = true;

    public e_2(Context context, long placementId) {
        super(context, "Ad", Color.rgb(0xE0, 0x6A, 0x1B));
        this.placementId = placementId;
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    /** setEnableAutoRefresh: a placeholder banner never changes, so this is only kept. */
    public void setEnableAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** load */
    public void a() {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId <= 0) {
                    listener.a(e_2.this, new d_2("invalid placement id " + placementId));
                } else {
                    listener.a(e_2.this);
                }
            }
        });
    }

    @Override
    protected void onPlaceholderShown() {
        if (listener != null) {
            listener.b(this);
        }
    }

    @Override
    protected void onPlaceholderClicked() {
        if (listener != null) {
            listener.a(this, new HashMap<Object, Object>());
        }
    }
}
