package net.vallara.ads.base;

/** An adapter that bids for its ad before loading it. */
public interface BiddingAdapter {

    void requestBid();

    /** The price of the bid held, or -1 for none. */
    double getBidPrice();

    void setBiddingListener(BiddingListener listener);
}
