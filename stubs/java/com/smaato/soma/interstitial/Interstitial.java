// Stand-in for Smaato's Interstitial: a request gets a placeholder ad when the publisher and ad space ids
// are set, and b() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run on the
// main looper.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;

import adsdk.FullScreenPlaceholder;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private final FullScreenPlaceholder<InterstitialAdListener> placeholder;

    public Interstitial(Context context) {
        placeholder = new FullScreenPlaceholder<>(context, new FullScreenPlaceholder.Events<InterstitialAdListener>() {
            @Override
            public void onLoaded(InterstitialAdListener listener, boolean filled) {
                if (filled) {
                    listener.a();
                } else {
                    listener.e();
                }
            }

            @Override
            public void onShown(InterstitialAdListener listener) {
                listener.b();
            }

            @Override
            public void onClicked(InterstitialAdListener listener) {
                listener.c();
            }

            @Override
            public void onClosed(InterstitialAdListener listener) {
                listener.d();
            }
        });
    }

    /** setInterstitialAdListener */
    public void a(InterstitialAdListener listener) {
        placeholder.setListener(listener);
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
