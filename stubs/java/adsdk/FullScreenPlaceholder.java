// Shared part of the ad SDK stand-ins' interstitial and rewarded ads: a load answers on the main looper,
// and a filled ad can be shown once, in the full-screen placeholder (PlaceholderAdActivity). Each event
// goes to the SDK's listener in place at that moment, if one is.
package adsdk;

import android.content.Context;

public final class FullScreenPlaceholder<L> implements PlaceholderAd.Listener {
    /** The load's answer, then what the shown ad reports, told to the SDK's listener. */
    public interface Events<L> {
        void onLoaded(L listener, boolean filled);

        void onShown(L listener);

        void onClicked(L listener);

        void onClosed(L listener);
    }

    private final Context context;
    private final Events<L> events;
    private L listener;
    private boolean ready;
    private boolean destroyed;

    public FullScreenPlaceholder(Context context, Events<L> events) {
        this.context = context;
        this.events = events;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /** Answers the load on the main looper, unless the ad is destroyed by then. */
    public void load(final boolean filled) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    ready = filled;
                    if (listener != null) {
                        events.onLoaded(listener, filled);
                    }
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Opens the placeholder screen if a filled ad is held; false if none is. */
    public boolean show() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        PlaceholderAd.showFullScreen(context, this);
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public void onShown() {
        if (listener != null) {
            events.onShown(listener);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            events.onClicked(listener);
        }
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            events.onClosed(listener);
        }
    }
}
