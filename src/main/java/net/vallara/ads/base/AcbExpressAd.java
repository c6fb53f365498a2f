/*
 * Wraps an ad that draws its own view, such as a banner. Of the base events, only displays and
 * clicks reach its listener; closes, show failures and rewards are dropped.
 */
package net.vallara.ads.base;

import android.content.Context;
import android.view.View;

import net.vallara.ads.common.i.AcbError;

/** A banner-like ad that draws itself: getAdView gives the view to put on screen. */
public abstract class AcbExpressAd extends AcbAd {

    public interface Listener {
        void onDisplayed(AcbExpressAd ad);

        void onClicked(AcbExpressAd ad);
    }

    private Listener listener;

    public AcbExpressAd(AdInfo adInfo) {
        super(adInfo);
    }

    public abstract View getAdView(Context context);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onEvent(Event event, AcbError error) {
        // Without a listener, events are discarded rather than queued, so a listener set after the
        // display misses it.
        if (listener == null) {
            return;
        }
        if (event == Event.DISPLAYED) {
            listener.onDisplayed(this);
        } else if (event == Event.CLICKED) {
            listener.onClicked(this);
        }
    }
}
