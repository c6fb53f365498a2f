// Stand-in for Facebook Audience Network's bidding kit FBAdBidFormat: the ad format a bid is asked for.
package com.facebook.bidding;

public enum FBAdBidFormat {
    NATIVE, INTERSTITIAL, REWARDED_VIDEO, BANNER_HEIGHT_50, BANNER_HEIGHT_250
}
