// Stand-in for Smaato's BaseView (the banner view): a solid view that says "Ad", as tall as its
// AdDimension. A request gets an ad when the publisher and ad space ids are set; a tap is a click
// (its landing page opens). Callbacks run on the main looper.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import adsdk.PlaceholderAd;
import adsdk.PlaceholderBanner;

public class BaseView extends PlaceholderBanner implements AdDownloaderInterface {
    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener bannerStateListener;
    private boolean autoReloadEnabled = true;
    private boolean destroyed;

    public BaseView(Context context) {
        super(context, "Ad", Color.rgb(0x7B, 0x1F, 0xA2));
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** addAdListener */
    public void a(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    /** removeAdListener */
    public void b(AdListenerInterface listener) {
        adListeners.remove(listener);
    }

    /** A placeholder banner never changes, so reloading is only kept as set. */
    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
        this.autoReloadEnabled = autoReloadEnabled;
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    /** asyncLoadNewBanner */
    public void f() {
        final com.smaato.soma.a.a.b_2 status = adSettings.isComplete() ? com.smaato.soma.a.a.b_2.SUCCESS : com.smaato.soma.a.a.b_2.ERROR;
        if (status == com.smaato.soma.a.a.b_2.SUCCESS) {
            setMinimumHeight(Math.round(adSettings.getAdDimension().height * getResources().getDisplayMetrics().density));
        }
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ReceivedBannerInterface received = new ReceivedBannerInterface() {
                    @Override
                    public com.smaato.soma.a.a.b_2 a() {
                        return status;
                    }
                };
                for (AdListenerInterface listener : new ArrayList<>(adListeners)) {
                    listener.onReceiveAd(BaseView.this, received);
                }
            }
        });
    }

    /** destroy */
    public void d() {
        destroyed = true;
        adListeners.clear();
    }

    @Override
    protected void onPlaceholderClicked() {
        if (!destroyed && bannerStateListener != null) {
            bannerStateListener.a(this);
        }
    }
}
