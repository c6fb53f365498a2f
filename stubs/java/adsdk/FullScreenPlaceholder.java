// Shared part of the ad SDK stand-ins' interstitial and rewarded ads: a load answers on the main looper,
// and a filled ad can be shown once, in the full-screen placeholder (PlaceholderAdActivity).
package adsdk;

import android.content.Context;

public final class FullScreenPlaceholder {
    /** The load's answer, then what the shown ad reports. */
    public interface Events extends PlaceholderAd.Listener {
        void onLoaded(boolean filled);
    }

    private final Context context;
    private final Events events;
    private boolean ready;
    private boolean destroyed;

    public FullScreenPlaceholder(Context context, Events events) {
        this.context = context;
        this.events = events;
    }

    /** Answers the load on the main looper, unless the ad is destroyed by then. */
    public void load(final boolean filled) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    ready = filled;
                    events.onLoaded(filled);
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
        PlaceholderAd.showFullScreen(context, events);
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
