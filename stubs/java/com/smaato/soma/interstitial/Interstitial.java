// Stand-in for Smaato's Interstitial: a request gets a placeholder ad when the publisher and ad space ids
// are set, and b() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run on the
// main looper.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;

import adsdk.PlaceholderAd;

public class Interstitial {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public Interstitial(Context context) {
        this.context = context;
    }

    /** setInterstitialAdListener */
    public void a(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** asyncLoadNewBanner */
    public void f() {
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
    public void b() {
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
                    listener.c();
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.d();
                }
            }
        });
    }

    /** destroy */
    public void a() {
        destroyed = true;
        ready = false;
    }
}
