/*
 * Loads banners for the vendor SDK through one shared instance. loadAd checks request conditions,
 * builds the vendor object from the numeric placement id, wraps it in an inflated layout sized
 * from the ad's dp size, and stores that layout in adViews by placement so
 * InmobiBannerAd.getAdView can return it. Listener callbacks become the base manager's load,
 * click, display and dismiss events for that placement, and releaseAd drops the stored layout.
 * onInitialize must run first because it sets the context used for inflation and dp conversion.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.b.a.c.f;
import com.inmobi.b.d_2;
import com.inmobi.b.e_2;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.InmobiInitializer;
import net.vallara.ads.adadapter.resources.Resources2;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;

public class InmobiBannerManager extends VendorAdManager
{
    protected static String adType = "inmobiInterstitialAd";
    private static InmobiBannerManager instance;
    private Context context;
    /**
     * One layout per placement id; a new load for the same id replaces the earlier entry.
     */
    private Map<String, RelativeLayout> adViews;
    /**
     * Holds the timer id of the most recent request only; each callback ends its own request's timer.
     */
    private String requestId;

    private InmobiBannerManager() {
        this.adViews = new HashMap<String, RelativeLayout>();
    }

    /**
     * Rounds dp times screen density, e.g. 320 dp at density 2.0 gives 640 px and 50 dp at 1.5
     * gives 75 px; context stays null until onInitialize runs.
     */
    private int dpToPx(final int n) {
        return Math.round(n * this.context.getResources().getDisplayMetrics().density);
    }

    /**
     * Inflates the container and sizes the banner in pixels from the adapter's AdInfo; the banner
     * is not added here, because loadAd adds it only after setting the listener.
     */
    private RelativeLayout createAdLayout(final e_2 banner, final VendorAdManager.ManagedAdapter adapter) {
        final AdInfo adInfo = ((InmobiBannerAdapter) adapter).getAdInfo();
        final RelativeLayout relativeLayout = (RelativeLayout)((ViewGroup) LayoutInflater.from(this.context).inflate(Resources2.Layout.item_inmobi_ad, null)).findViewById(Resources2.Id.inmobi_ad_layout);
        final int dpToPx = this.dpToPx(adInfo.getAdSize().getWidth());
        final int dpToPx2 = this.dpToPx(adInfo.getAdSize().getHeight());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx, dpToPx2);
        // Anchor the banner to the bottom center of its container
        layoutParams.addRule(12);
        layoutParams.addRule(14);
        banner.setLayoutParams(layoutParams);
        return relativeLayout;
    }

    public static InmobiBannerManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (InmobiBannerManager.instance == null) {
            synchronized (InmobiBannerManager.class) {
                if (InmobiBannerManager.instance == null) {
                    InmobiBannerManager.instance = new InmobiBannerManager();
                }
            }
        }
        return InmobiBannerManager.instance;
    }

    public View getAdView(final String s) {
        return this.adViews.get(s);
    }

    @Override
    protected void onInitialize(final Application application, final Handler handler, final Runnable runnable) {
        this.context = application.getApplicationContext();
        InmobiInitializer.initialize(application, new Runnable() {
            @Override
            public void run() {
                // Success or failure is read from InmobiInitializer's state after its callback,
                // and the same handler and runnable are passed on either way.
                if (InmobiInitializer.isInitialized()) {
                    InmobiBannerManager.this.onInitSucceeded(handler, runnable);
                    return;
                }
                InmobiBannerManager.this.onInitFailed(handler, runnable);
            }
        }, handler);
    }

    @Override
    protected void showAd(final String s, final VendorAdManager.ManagedAd ad) {
    }

    @Override
    protected void loadAd(final String placementId, final VendorAdManager.ManagedAdapter adapter) {
        final AdInfo adInfo = ((InmobiBannerAdapter) adapter).getAdInfo();
        // A failed request-conditions check ends the load with error 14 before any vendor object
        // is created.
        if (!RequestConditions.check(ContextHolder.getContext(), adInfo.getRequestConditions())) {
            this.onLoadFailed(placementId, AcbError.create(14));
            return;
        }
        try {
            // The placement id is trimmed and parsed as a long, so " 1234 " becomes 1234, while a
            // non-numeric id throws and is reported by the outer catch as a vendor error.
            final e_2 banner = new e_2(this.context, Long.parseLong(placementId.trim()));
            final RelativeLayout adLayout = this.createAdLayout(banner, adapter);
            // A one-element array lets the listener read the tracker id, which is only assigned
            // after the listener is built.
            final String[] loadRequestId = new String[1];
            banner.setListener(new e_2.b_2() {
                @Override
                public void a(final e_2 ad) {
                    RequestTracker.endRequest(loadRequestId[0]);
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdLoadSucceeded");
                    InmobiBannerManager.this.onLoadSucceeded(placementId);
                }

                @Override
                public void a(final e_2 ad, final d_2 status) {
                    RequestTracker.endRequest(loadRequestId[0]);
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdLoadFailed +" + status.b());
                    InmobiBannerManager.this.onLoadFailed(placementId, AcbError.createVendorError("InmobiBanner", status.b()));
                }

                // This callback reports a click for the placement.
                @Override
                public void a(final e_2 ad, final Map<Object, Object> map) {
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdDisplayed");
                    InmobiBannerManager.this.onClicked(placementId);
                }

                @Override
                public void b(final e_2 ad) {
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdDisplayed");
                    InmobiBannerManager.this.onDisplayed(placementId);
                }

                @Override
                public void b(final e_2 ad, final Map<Object, Object> map) {
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdRewardActionCompleted");
                }

                @Override
                public void c(final e_2 ad) {
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdDismissed");
                    InmobiBannerManager.this.onDismissed(placementId);
                }

                @Override
                public void d(final e_2 ad) {
                    AcbLog.debug("AcbInmobiBannerManager", "=onAdInteraction");
                }
            });
            // The layout is stored before the load starts, so getAdView can return it even if the
            // load later fails.
            this.adViews.put(placementId, adLayout);
            adLayout.addView(banner);
            banner.setEnableAutoRefresh(false);
            // A throwable from onRequestStart is handed to f.f().a and otherwise ignored, and
            // anything thrown by that call is swallowed as well, so the load still goes ahead.
            try {
                ((AcbAdapter) adapter).onRequestStart();
            }
            catch (Throwable t) {
                try {
                    f.f().a(t);
                }
                catch (Throwable t2) {}
            }
            // The timer starts just before a() is called, so either load callback finds its id
            // already set in loadRequestId.
            this.requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "INMOBIBANNER");
            loadRequestId[0] = this.requestId;
            banner.a();
        }
        catch (Throwable t) {
            // Any throwable during setup, including a non-numeric placement id, is reported as a
            // load failure carrying its message.
            this.onLoadFailed(placementId, AcbError.createVendorError("InmobiBanner", t.getMessage()));
        }
    }

    @Override
    protected void preload(final String s, final VendorAdManager.ManagedAdapter adapter) {
    }

    @Override
    protected void releaseAd(final String s, final VendorAdManager.ManagedAd ad) {
        // Only the stored layout is dropped; the ad argument is not used.
        this.adViews.remove(s);
    }
}
