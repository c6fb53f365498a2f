// Stand-in for Smaato's Interstitial: a request gets a placeholder ad when the publisher and ad space ids
// are set, and b() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run on the
// main looper.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;

import adsdk.FullScreenPlaceholder;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private final FullScreenPlaceholder placeholder;

    public Interstitial(Context context) {
        placeholder = new FullScreenPlaceholder(context, new FullScreenPlaceholder.Events() {
            @Override
            public void onLoaded(boolean filled) {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.a();
                } else {
                    listener.e();
                }
            }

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

    /** setInterstitialAdListener */
    public void a(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** asyncLoadNewBanner */
    public void f() {
        placeholder.load(adSettings.isComplete());
    }

    /** show: once per load. */
    public void b() {
        placeholder.show();
    }

    /** destroy */
    public void a() {
        placeholder.destroy();
    }
}
