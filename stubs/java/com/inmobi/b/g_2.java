// Stand-in for InMobi's native ad (named g_2 as its callers name it): a load succeeds for a positive
// placement id with a placeholder ad (texts below). Its primary view is a solid view that says "Ad"
// and reports the impression when first shown; e() reports a click. Callbacks run on the main looper.
package com.inmobi.b;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.b.g.c;

import adsdk.PlaceholderAd;
import adsdk.PlaceholderBanner;

public class g_2 {
    /** The download of an advertised app (Downloader); a placeholder ad never starts one. */
    public static class Downloader {
        private static final int STATE_UNINITIALIZED = -2;

        /** getDownloadStatus */
        public int a() {
            return STATE_UNINITIALIZED;
        }
    }

    private final long placementId;
    private final c listener;
    private final Downloader downloader = new Downloader();
    private boolean downloaderEnabled;
    private boolean destroyed;

    public g_2(Context context, long placementId, c listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** setDownloaderEnabled */
    public void a(boolean downloaderEnabled) {
        this.downloaderEnabled = downloaderEnabled;
    }

    /** load */
    public void a() {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (placementId <= 0) {
                    listener.a(g_2.this, new d_2("invalid placement id " + placementId));
                } else {
                    listener.a(g_2.this);
                }
            }
        });
    }

    /** getAdDescription */
    public String b() {
        return "A placeholder ad";
    }

    /** getAdTitle */
    public String c() {
        return "Ad";
    }

    /** getAdCtaText */
    public String d() {
        return "Open";
    }

    /** getPrimaryViewOfWidth: the ad's main view, 16:9 at the given width when it has one. */
    public View a(Context context, View convertView, ViewGroup parent, int width) {
        View primary = new PlaceholderBanner(context, "Ad", Color.rgb(0xE0, 0x6A, 0x1B)) {
            @Override
            protected void onPlaceholderShown() {
                if (!destroyed) {
                    listener.f(g_2.this);
                }
            }

            @Override
            protected void onPlaceholderClicked() {
                e();
            }
        };
        if (width > 0) {
            primary.setLayoutParams(new ViewGroup.LayoutParams(width, width * 9 / 16));
        }
        return primary;
    }

    /** reportAdClickAndOpenLandingPage */
    public void e() {
        if (!destroyed) {
            listener.g(this);
        }
    }

    /** destroy */
    public void f() {
        destroyed = true;
    }

    /** getDownloader */
    public Downloader g() {
        return downloader;
    }
}
