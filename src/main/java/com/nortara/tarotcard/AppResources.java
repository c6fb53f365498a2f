package com.nortara.tarotcard;

/**
 * The attribute arrays of the app's custom views (declared in res/values/shared.xml).
 */
public class AppResources {

    public static class ShareBannerStyleable {
        public static final int[] ShareBannerView = R.styleable.ShareBannerView;
        public static final int[] CustomImageView = R.styleable.CustomImageView;
        public static final int[] CustomScrollView = R.styleable.CustomScrollView;
    }
}
