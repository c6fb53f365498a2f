/*
 * Delivers at most one bid result each time a listener is set, because each notify clears the
 * listener before calling it.
 */
package net.vallara.ads.base;

import net.vallara.ads.common.i.AcbError;

/** Reports one bid's result to the listener, once. */
public class BiddingNotifier {

    private BiddingListener listener;

    public void setListener(BiddingListener listener) {
        this.listener = listener;
    }

    public void notifyBidSucceeded(BiddingAdapter adapter, double price) {
        // Clearing the field before the call means a second notify, even one made from inside the
        // callback, finds no listener and does nothing.
        BiddingListener l = listener;
        listener = null;
        if (l != null) {
            l.onBidSucceeded(adapter, price);
        }
    }

    public void notifyBidFailed(BiddingAdapter adapter, AcbError error) {
        BiddingListener l = listener;
        listener = null;
        if (l != null) {
            l.onBidFailed(adapter, error);
        }
    }
}
