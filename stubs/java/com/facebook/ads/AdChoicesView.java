// Stand-in for Facebook Audience Network's AdChoicesView: the small "AdChoices" badge of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import adsdk.PlaceholderBanner;

public class AdChoicesView extends PlaceholderBanner {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context, "AdChoices", Color.GRAY);
        // A badge of its own size, as the SDK's is, rather than filling the slot it is put in.
        int side = Math.round(20 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(side, side));
    }
}
