// Stand-in for Smaato's video interstitial (named d as its callers name it): a request gets a placeholder
// ad when the publisher and ad space ids are set, and g() opens the full-screen placeholder
// (adsdk.PlaceholderAdActivity). Callbacks run on the main looper.
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;

import adsdk.FullScreenPlaceholder;

public class d {
    private final AdSettings adSettings = new AdSettings();
    private boolean autoCloseEnabled;
    private final FullScreenPlaceholder<b_2> placeholder;

    public d(Context context) {
        placeholder = new FullScreenPlaceholder<>(context, new FullScreenPlaceholder.Events<b_2>() {
            @Override
            public void onLoaded(b_2 listener, boolean filled) {
                if (filled) {
                    listener.a();
                } else {
                    listener.e();
                }
            }

            @Override
            public void onShown(b_2 listener) {
                listener.b();
            }

            @Override
            public void onClicked(b_2 listener) {
                listener.d();
            }

            @Override
            public void onClosed(b_2 listener) {
                listener.c();
            }
        });
    }

    /** setVideoAdListener */
    public void a(b_2 listener) {
        placeholder.setListener(listener);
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
