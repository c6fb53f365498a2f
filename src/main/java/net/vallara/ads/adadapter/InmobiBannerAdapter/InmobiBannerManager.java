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
import net.vallara.ads.base.AdAdapter;
import net.vallara.ads.base.AdAvailability;
import net.vallara.ads.base.AdErrors;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AdManager;
import net.vallara.ads.base.BannerAdInfo;
import net.vallara.ads.base.tracking.EventTimer;
import net.vallara.ads.common.util.AdLogger;
import net.vallara.ads.common.util.ContextHolder;

/**
 * Singleton that builds one banner view per placement id and passes the vendor's callbacks on as
 * AdManager events.
 */
public class InmobiBannerManager extends AdManager
{
    protected static String adType = "inmobiInterstitialAd";
    private static InmobiBannerManager instance;
    private Context context;
    /**
     * Holds the loaded banner layout for each placement id. A second load for the same id replaces
     * the earlier layout.
     */
    private Map<String, RelativeLayout> adViews;
    /**
     * Holds the timer id of the most recent request only, and every callback ends that one.
     */
    private String requestId;

    private InmobiBannerManager() {
        this.adViews = new HashMap<String, RelativeLayout>();
    }

    /**
     * Converts dp to px with rounding. For example, 320 dp at density 2.0 gives 640 px, and 50 dp
     * at density 1.5 gives 75 px. It needs the context set in onInitialize.
     */
    private int dpToPx(final int n) {
        return Math.round(n * this.context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sizes the banner to the adapter's BannerAdInfo size but does not attach it; the caller adds
     * it to the returned layout. A config that is not a BannerAdInfo throws ClassCastException,
     * which loadAd's catch reports as a load failure.
     */
    private RelativeLayout createAdLayout(final e_2 banner, final AdManager.AdapterListener adapter) {
        final BannerAdInfo adInfo = (BannerAdInfo)((InmobiBannerAdapter) adapter).getAdConfig();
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
        if (InmobiBannerManager.instance == null) {
            synchronized (InmobiBannerManager.class) {
                if (InmobiBannerManager.instance == null) {
                    InmobiBannerManager.instance = new InmobiBannerManager();
                }
            }
        }
        return InmobiBannerManager.instance;
    }

    /**
     * Returns null when no load has stored a view for this placement id.
     */
    public View getAdView(final String s) {
        return this.adViews.get(s);
    }

    @Override
    protected void onInitialize(final Application application, final Handler handler, final Runnable runnable) {
        // The application context is kept for inflating layouts and reading density, so loads rely
        // on initialization having run first.
        this.context = application.getApplicationContext();
        InmobiInitializer.initialize(application, new Runnable() {
            @Override
            public void run() {
                // The outcome is read back here, so the runnable is passed on whether init
                // succeeds or fails.
                if (InmobiInitializer.isInitialized()) {
                    InmobiBannerManager.this.onInitSucceeded(handler, runnable);
                    return;
                }
                InmobiBannerManager.this.onInitFailed(handler, runnable);
            }
        }, handler);
    }

    @Override
    protected void show(final String s, final AdManager.AdListener ad) {
    }

    @Override
    protected void loadAd(final String placementId, final AdManager.AdapterListener adapter) {
        final AdInfo adConfig = ((InmobiBannerAdapter) adapter).getAdConfig();
        if (!AdAvailability.isAvailable(ContextHolder.getContext(), adConfig.getAvailabilityConfig())) {
            this.onLoadFailed(placementId, AdErrors.fromCode(14));
            return;
        }
        try {
            // A non-numeric id throws here; the outer catch turns that into a vendor load failure.
            // Whitespace around the id is trimmed first.
            final e_2 banner = new e_2(this.context, Long.parseLong(placementId.trim()));
            final RelativeLayout adLayout = this.createAdLayout(banner, adapter);
            banner.setListener(new e_2.b_2() {
                @Override
                public void a(final e_2 ad) {
                    EventTimer.endTimedEvent(InmobiBannerManager.this.requestId);
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdLoadSucceeded");
                    InmobiBannerManager.this.onLoadSucceeded(placementId);
                }

                @Override
                public void a(final e_2 ad, final d_2 status) {
                    EventTimer.endTimedEvent(InmobiBannerManager.this.requestId);
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdLoadFailed +" + status.b());
                    InmobiBannerManager.this.onLoadFailed(placementId, AdErrors.fromVendor("InmobiBanner", status.b()));
                }

                @Override
                public void a(final e_2 ad, final Map<Object, Object> map) {
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdDisplayed");
                    InmobiBannerManager.this.onClicked(placementId);
                }

                @Override
                public void b(final e_2 ad) {
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdDisplayed");
                    InmobiBannerManager.this.onDisplayed(placementId);
                }

                @Override
                public void b(final e_2 ad, final Map<Object, Object> map) {
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdRewardActionCompleted");
                }

                @Override
                public void c(final e_2 ad) {
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdDismissed");
                    InmobiBannerManager.this.onDismissed(placementId);
                }

                @Override
                public void d(final e_2 ad) {
                    AdLogger.debug("AcbInmobiBannerManager", "=onAdInteraction");
                }
            });
            // The layout is stored and the banner attached before the load starts, so the view
            // already exists when createView asks for it.
            this.adViews.put(placementId, adLayout);
            adLayout.addView(banner);
            banner.setEnableAutoRefresh(false);
            // A throw from onRequestStarted is handed to f.f().a and swallowed, so it cannot abort
            // the request.
            try {
                ((AdAdapter) adapter).onRequestStarted();
            }
            catch (Throwable t) {
                try {
                    f.f().a(t);
                }
                catch (Throwable t2) {}
            }
            // The timer starts right before the vendor load, so it covers only the request itself.
            this.requestId = EventTimer.startTimedEvent("adapter_request_async", "vendor", "INMOBIBANNER");
            banner.a();
        }
        catch (Throwable t) {
            this.onLoadFailed(placementId, AdErrors.fromVendor("InmobiBanner", t.getMessage()));
        }
    }

    @Override
    protected void preload(final String s, final AdManager.AdapterListener adapter) {
    }

    @Override
    protected void destroyAd(final String s, final AdManager.AdListener ad) {
        this.adViews.remove(s);
    }
}
