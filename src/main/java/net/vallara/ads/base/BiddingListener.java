/*
 * Gets the single outcome of one adapter's bid: a price or an error.
 */
package net.vallara.ads.base;

import net.vallara.ads.common.i.AcbError;

public interface BiddingListener {

    void onBidSucceeded(BiddingAdapter adapter, double price);

    void onBidFailed(BiddingAdapter adapter, AcbError error);
}
