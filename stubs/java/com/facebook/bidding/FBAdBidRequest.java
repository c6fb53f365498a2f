// Stand-in for Facebook Audience Network's bidding kit FBAdBidRequest: no auction is reached; every
// request with an app id and a placement id wins a placeholder bid (FBAdBidResponse.PLACEHOLDER_PRICE),
// whose payload the ads' loadAdFromBid accept. The response arrives on the main looper.
package com.facebook.bidding;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import adsdk.PlaceholderAd;

public class FBAdBidRequest {
    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    private final String appId;
    private final String placementId;
    private final FBAdBidFormat format;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.appId = appId;
        this.placementId = placementId;
        this.format = format;
    }

    public void getFBBid(final BidResponseCallback callback) {
        final boolean success = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId);
        final String payload = format + ":" + placementId + ":" + UUID.randomUUID();
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                callback.handleBidResponse(new FBAdBidResponse(success, placementId, payload));
            }
        });
    }
}
