package net.vallara.ads.base;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import net.vallara.ads.base.analytics.AdLogHelper;
import net.vallara.ads.base.analytics.TridentLogEventManager;

/**
 * An ad a vendor adapter loaded. It expires after its vendor entry's expiry time; release() frees
 * it once. Subclasses report the ad's events through the notify methods, which run on the main
 * thread.
 */
public abstract class AcbAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected AdInfo adInfo;
    private final long loadTime = System.currentTimeMillis();
    private float bidPrice;
    private boolean released;
    private boolean displayed;
    /** A full-screen ad (interstitial, rewarded video) is shown once; a shown one counts as expired. */
    boolean shown;
    private String adChance;

    public AcbAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean a() {
        return isExpired();
    }

    public boolean isExpired() {
        long expire = adInfo.getExpireMillis();
        return shown || released || (expire > 0 && System.currentTimeMillis() - loadTime > expire);
    }

    public void setBidPrice(float bidPrice) {
        this.bidPrice = bidPrice;
    }

    public float getBidPrice() {
        return bidPrice;
    }

    public void O_() {
        release();
    }

    public final void release() {
        if (released) {
            return;
        }
        released = true;
        onRelease();
    }

    /** Frees the vendor's ad object, where it holds one. */
    protected void onRelease() {
        // an ad that holds no vendor object has nothing to free
    }

    /** A display and an impression are one event: only the first of them is reported. */
    protected void notifyDisplayed() {
        if (!displayed) {
            displayed = true;
            logEvent("ad_show_success");
            post(Event.DISPLAYED, null);
        }
    }

    protected void notifyClicked() {
        logEvent("ad_click");
        post(Event.CLICKED, null);
    }

    protected void notifyClosed() {
        post(Event.CLOSED, null);
    }

    protected void notifyImpression() {
        notifyDisplayed();
    }

    protected void notifyShowFailed(net.vallara.ads.common.i.AcbError error) {
        AdLogHelper.logAdShowFailed(adInfo);
        post(Event.SHOW_FAILED, error);
    }

    protected void notifyRewarded() {
        post(Event.REWARDED, null);
    }

    /** The ad chance (the app's name for the moment) this ad is shown for; logged as such. */
    void setAdChance(String adChance) {
        this.adChance = adChance;
        logEvent("ad_chance");
    }

    void logEvent(String event) {
        Map<String, String> params = AdLogHelper.buildAdParams(adInfo);
        if (adChance != null) {
            params.put("ad_chance", adChance);
        }
        TridentLogEventManager.getInstance().logEvent(event, params, null);
    }

    enum Event { DISPLAYED, CLICKED, CLOSED, SHOW_FAILED, REWARDED }

    private void post(final Event event, final net.vallara.ads.common.i.AcbError error) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onEvent(event, error);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onEvent(event, error);
                }
            });
        }
    }

    /** Hands an event to the ad kind's listener. */
    abstract void onEvent(Event event, net.vallara.ads.common.i.AcbError error);
}
