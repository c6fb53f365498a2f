package net.vallara.ads.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.common.i.c;

/**
 * Loads ads of one vendor entry. startLoad() runs the vendor's onLoad(); the adapter then reports
 * notifyLoaded(ads) or notifyLoadFailed(error) once, or times out after getLoadTimeout() ms.
 */
public abstract class AcbAdapter {

    public interface Listener {
        void onLoaded(AcbAdapter adapter, List<AcbAd> ads);

        void onLoadFailed(AcbAdapter adapter, c error);
    }

    protected Context context;
    protected AdInfo adInfo;
    protected Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean finished;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            notifyLoadFailed(c.create(22, "load timed out"));
        }
    };

    public AcbAdapter(Context context, AdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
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
        if (!isSdkInitialized()) {
            notifyLoadFailed(c.create(14, adInfo.getVendorName() + " SDK not initialized"));
            return;
        }
        handler.postDelayed(timeout, getLoadTimeout());
        onLoad();
    }

    protected boolean isSdkInitialized() {
        return true;
    }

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
    }

    protected void notifyRequestStarted() {
        finished = false;
    }

    protected void onBidStart() {
        finished = false;
    }

    public void notifyLoaded(final List<? extends AcbAd> ads) {
        finish(new ArrayList<AcbAd>(ads), null);
    }

    public void notifyLoadFailed(final c error) {
        finish(null, error);
    }

    private void finish(final List<AcbAd> ads, final c error) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(ads, error);
                }
            });
            return;
        }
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
