// Stand-in for Facebook Audience Network's AdIconView: the native ad's icon, a solid placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

import adsdk.PlaceholderBanner;

public class AdIconView extends PlaceholderBanner {
    public AdIconView(Context context) {
        super(context, "Ad", Color.rgb(0x8B, 0x9D, 0xC3));
    }
}
