// Stand-in for Google Mobile Ads' native MediaView: the ad's main image, a solid placeholder.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

import adsdk.PlaceholderBanner;

public class MediaView extends PlaceholderBanner {
    public MediaView(Context context) {
        super(context, "Ad", Color.rgb(0x34, 0xA8, 0x53));
    }
}
