// Stand-in for Facebook Audience Network's MediaView: the native ad's main image, a solid placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

import adsdk.PlaceholderBanner;

public class MediaView extends PlaceholderBanner {
    public MediaView(Context context) {
        super(context, "Ad", Color.rgb(0x3B, 0x59, 0x98));
    }
}
