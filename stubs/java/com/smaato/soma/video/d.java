// Stand-in for Smaato's video interstitial (named d as its callers name it): a request gets a placeholder
// ad when the publisher and ad space ids are set, and g() opens the full-screen placeholder
// (adsdk.PlaceholderAdActivity). Callbacks run on the main looper.
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;

import adsdk.PlaceholderAd;

public class d {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private b_2 listener;
    private boolean autoCloseEnabled;
    private boolean ready;
    private boolean destroyed;

    public d(Context context) {
        this.context = context;
    }

    /** setVideoAdListener */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** getAdSettings */
    public AdSettings f() {
        return adSettings;
    }

    /** setAutoCloseEnabled: a placeholder has no video to end, so this is only kept as set. */
    public void a(boolean autoCloseEnabled) {
        this.autoCloseEnabled = autoCloseEnabled;
    }

    /** asyncLoadNewBanner */
    public void e() {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                ready = adSettings.isComplete();
                if (ready) {
                    listener.a();
                } else {
                    listener.e();
                }
            }
        });
    }

    /** show: once per load. */
    public void g() {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        PlaceholderAd.showFullScreen(context, new PlaceholderAd.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.b();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.d();
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.c();
                }
            }
        });
    }

    /** destroy */
    public void j() {
        destroyed = true;
        ready = false;
    }
}
