package net.vallara.ads.base;

import net.vallara.ads.common.i.c;

public interface BiddingListener {

    void onBidSucceeded(BiddingAdapter adapter, double price);

    void onBidFailed(BiddingAdapter adapter, c error);
}
