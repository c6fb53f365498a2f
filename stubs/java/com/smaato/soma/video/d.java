// Stand-in for Smaato's video interstitial (named d as its callers name it): a request gets a placeholder
// ad when the publisher and ad space ids are set, and g() opens the full-screen placeholder
// (adsdk.PlaceholderAdActivity). Callbacks run on the main looper.
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;

import adsdk.FullScreenPlaceholder;

public class d {
    private final AdSettings adSettings = new AdSettings();
    private b_2 listener;
    private boolean autoCloseEnabled;
    private final FullScreenPlaceholder placeholder;

    public d(Context context) {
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
        placeholder.load(adSettings.isComplete());
    }

    /** show: once per load. */
    public void g() {
        placeholder.show();
    }

    /** destroy */
    public void j() {
        placeholder.destroy();
    }
}
