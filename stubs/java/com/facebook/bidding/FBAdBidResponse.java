// Stand-in for Facebook Audience Network's bidding kit FBAdBidResponse: the outcome of a bid request;
// win and loss notices go to the log.
package com.facebook.bidding;

import android.util.Log;

public class FBAdBidResponse {
    /** The price, in US dollars per thousand impressions, of every placeholder bid. */
    static final double PLACEHOLDER_PRICE = 1.0;

    private final boolean success;
    private final String placementId;
    private final String payload;

    FBAdBidResponse(boolean success, String placementId, String payload) {
        this.success = success;
        this.placementId = placementId;
        this.payload = payload;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getPrice() {
        return success ? PLACEHOLDER_PRICE : 0;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
        Log.d("FBAdBidResponse", "bid won: " + payload);
    }

    public void notifyLoss() {
        Log.d("FBAdBidResponse", "bid lost: " + payload);
    }
}
