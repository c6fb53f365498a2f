/*
 * Drives one vendor load so that it reports a single result. startLoad arms a main-thread timeout
 * and calls the vendor's onLoad. The first of notifyLoaded, notifyLoadFailed or the timeout to
 * reach finish wins, and any later result has its ads released. finish always moves to the main
 * thread before checking the finished flag. release() marks the adapter finished and drops the
 * listener, so a load still running after it reports to nobody.
 */
package net.vallara.ads.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.timer.AdTimer;
import net.vallara.ads.common.utils.AcbLog;

/**
 * Loads ads of one vendor entry. startLoad() runs the vendor's onLoad(); the adapter then reports
 * notifyLoaded(ads) or notifyLoadFailed(error) once, or times out after getLoadTimeout() ms.
 */
public abstract class AcbAdapter {

    public interface Listener {
        void onLoaded(AcbAdapter adapter, List<AcbAd> ads);

        void onLoadFailed(AcbAdapter adapter, AcbError error);
    }

    protected Context context;
    protected AdInfo adInfo;
    protected Listener listener;
    protected AdTimer bidTimer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean finished;
    private long requestStart;
    /**
     * The timeout reports through notifyLoadFailed with code 22, so it races the vendor's own
     * result through the same finished check in finish.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            notifyLoadFailed(AcbError.create(22, "load timed out"));
        }
    };

    public AcbAdapter(Context context, AdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
        // initDefaults runs inside the base constructor, before subclass field initializers, so an
        // override can rely only on context and adInfo being set.
        initDefaults();
    }

    /** Sets the vendor's defaults on the ad info (expiry and limits). */
    protected abstract void initDefaults();

    protected abstract void onLoad();

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startLoad() {
        // An uninitialized SDK fails at once with code 14, before the timer is armed, so no
        // timeout follows this failure.
        if (!isSdkInitialized()) {
            notifyLoadFailed(AcbError.create(14, adInfo.getVendorName() + " SDK not initialized"));
            return;
        }
        // The timer is armed before onLoad, so a vendor that reports synchronously inside onLoad
        // still has the timeout cancelled by finish.
        handler.postDelayed(timeout, getLoadTimeout());
        onLoad();
    }

    protected boolean isSdkInitialized() {
        return true;
    }

    /**
     * Thirty seconds by default; a vendor may override this for a shorter or longer wait.
     */
    protected int getLoadTimeout() {
        return 30000;
    }

    public long getBidTimeout() {
        return 5000;
    }

    /** Stops reporting: a load still running ends unheard. */
    public void release() {
        handler.removeCallbacks(timeout);
        finished = true;
        listener = null;
        onRelease();
    }

    /** Frees the vendor's objects; the base cancels the bid timer. */
    protected void onRelease() {
        if (bidTimer != null) {
            bidTimer.cancel();
            bidTimer = null;
        }
    }

    /** The vendor's SDK request goes out now; the load's duration counts from here. */
    public void onRequestStart() {
        requestStart = SystemClock.elapsedRealtime();
    }

    protected void onBidStart() {
        AcbLog.debug("AcbAdapter", adInfo.getVendorName() + " bidding for " + adInfo.getPlacementName());
    }

    public void notifyLoaded(final List<? extends AcbAd> ads) {
        // The list is copied into a new ArrayList, so the listener gets a List of AcbAd whatever
        // list type the vendor passed.
        finish(new ArrayList<AcbAd>(ads), null);
    }

    public void notifyLoadFailed(final AcbError error) {
        finish(null, error);
    }

    private void finish(final List<AcbAd> ads, final AcbError error) {
        // Results from vendor callback threads are reposted to the main looper and enter finish
        // again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(ads, error);
                }
            });
            return;
        }
        // A result that arrives after the first one, or after release, is dropped, and each of its
        // ads is released so its vendor object is freed.
        if (finished) {
            if (ads != null) {
                for (AcbAd ad : ads) {
                    ad.release();
                }
            }
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        // The duration is appended only when onRequestStart ran; for example, requestStart 1000
        // and now 1450 logs " in 450 ms".
        AcbLog.debug("AcbAdapter", adInfo.getVendorName() + (ads != null ? " loaded " + ads.size() : " failed " + error)
                + (requestStart > 0 ? " in " + (SystemClock.elapsedRealtime() - requestStart) + " ms" : ""));
        // The listener is read once into a local, and a null one (after release) ends the report
        // quietly.
        Listener l = listener;
        if (l == null) {
            return;
        }
        if (ads != null) {
            l.onLoaded(this, ads);
        } else {
            l.onLoadFailed(this, error);
        }
    }
}
