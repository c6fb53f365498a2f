// Stand-in for Facebook Audience Network's AdChoicesView: the small "AdChoices" badge of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

import adsdk.PlaceholderBanner;

public class AdChoicesView extends PlaceholderBanner {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context, "AdChoices", Color.GRAY);
    }
}
