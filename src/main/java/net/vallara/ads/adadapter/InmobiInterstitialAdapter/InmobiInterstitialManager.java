/*
 * Loads and shows interstitials for the vendor SDK through one shared instance. loadAd checks
 * request conditions on the caller's thread, then posts to the shared handler, where it builds the
 * vendor object from the numeric placement id with a listener, stores it in interstitialAds by
 * placement and starts a request timer. Listener callbacks become the base manager's load, click,
 * display, display-failed and dismiss events; showAd later looks up the stored object by
 * placement, and releaseAd forgets it. onInitialize must run first, since it sets the context used
 * to build each object.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.b.a.c.f;
import com.inmobi.b.d_2;
import com.inmobi.b.f_2;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.InmobiInitializer;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.common.utils.HandlerProvider;

public class InmobiInterstitialManager extends VendorAdManager
{
    private static InmobiInterstitialManager instance;
    private Context context;
    /**
     * One object per placement id; loading the same id again replaces the earlier one.
     */
    private Map<String, f_2> interstitialAds;
    /**
     * Holds the timer id of the latest load; the callbacks end their own id from the timer array
     * instead.
     */
    private String requestId;

    private InmobiInterstitialManager() {
        this.interstitialAds = new HashMap<String, f_2>();
    }

    public static InmobiInterstitialManager getInstance() {
        if (InmobiInterstitialManager.instance == null) {
            synchronized (InmobiInterstitialManager.class) {
                if (InmobiInterstitialManager.instance == null) {
                    InmobiInterstitialManager.instance = new InmobiInterstitialManager();
                }
            }
        }
        return InmobiInterstitialManager.instance;
    }

    @Override
    protected void onInitialize(final Application application, final Handler handler, final Runnable runnable) {
        this.context = application.getApplicationContext();
        InmobiInitializer.initialize(application, new Runnable() {
            @Override
            public void run() {
                // The outcome is read from InmobiInitializer after its callback, and the handler
                // and runnable pass through unchanged either way.
                if (InmobiInitializer.isInitialized()) {
                    InmobiInterstitialManager.this.onInitSucceeded(handler, runnable);
                    return;
                }
                InmobiInterstitialManager.this.onInitFailed(handler, runnable);
            }
        }, handler);
    }

    @Override
    protected void showAd(final String s, final VendorAdManager.ManagedAd ad) {
        // When no object is stored for the placement, nothing is called and no failure is
        // reported.
        if (this.interstitialAds.containsKey(s)) {
            this.interstitialAds.get(s).b();
        }
    }

    @Override
    protected void loadAd(final String s, final VendorAdManager.ManagedAdapter adapter) {
        final AdInfo adInfo = ((InmobiInterstitialAdapter) adapter).getAdInfo();
        // This check runs before posting, so a rejected request fails at once with error 14 and
        // creates nothing.
        if (!RequestConditions.check(ContextHolder.getContext(), adInfo.getRequestConditions())) {
            this.onLoadFailed(s, AcbError.create(14));
            return;
        }
        // The interstitial is created on the shared handler's thread
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A one-element array so the listener can read the timer id, which is assigned
                    // after the listener is built.
                    final String[] timer = new String[1];
                    // The trimmed placement id is parsed as a long, e.g. " 5678 " becomes 5678; a
                    // non-numeric id throws and reaches the catch below.
                    final f_2 interstitial = new f_2(InmobiInterstitialManager.this.context, Long.parseLong(s.trim()), new f_2.a_2() {
                        @Override
                        public void a(final f_2 ad) {
                            // This callback only logs; success is reported from b(f_2) below.
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdReceived");
                        }

                        @Override
                        public void a(final f_2 ad, final d_2 status) {
                            // The failure and success callbacks both end this load's own timer
                            // before reporting, so the id of an overlapping load is left alone.
                            RequestTracker.endRequest(timer[0]);
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdLoadFailed");
                            InmobiInterstitialManager.this.onLoadFailed(s, AcbError.createVendorError("InmobiInterstitial", status.b()));
                        }

                        @Override
                        public void a(final f_2 ad, final Map<Object, Object> map) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdRewardActionCompleted");
                        }

                        @Override
                        public void b(final f_2 ad) {
                            RequestTracker.endRequest(timer[0]);
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdLoadSucceeded");
                            InmobiInterstitialManager.this.onLoadSucceeded(s);
                        }

                        @Override
                        public void b(final f_2 ad, final Map<Object, Object> map) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdInteraction");
                            // This callback reports a click for the placement.
                            InmobiInterstitialManager.this.onClicked(s);
                        }

                        @Override
                        public void c(final f_2 ad) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdDisplayFailed");
                            InmobiInterstitialManager.this.onDisplayFailed(s, AcbError.createVendorError("InmobiInterstitial", "Ad Display Failed"));
                        }

                        @Override
                        public void d(final f_2 ad) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdWillDisplay");
                        }

                        @Override
                        public void e(final f_2 ad) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdDisplayed");
                            InmobiInterstitialManager.this.onDisplayed(s);
                        }

                        @Override
                        public void f(final f_2 ad) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onAdDismissed");
                            InmobiInterstitialManager.this.onDismissed(s);
                        }

                        @Override
                        public void g(final f_2 ad) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "=onUserLeftApplication");
                        }
                    });
                    // The object is stored before the request starts, so showAd can find it and
                    // releaseAd can drop it even while it is loading.
                    InmobiInterstitialManager.this.interstitialAds.put(s, interstitial);
                    // A throwable from onRequestStart goes to f.f().a, and anything thrown there
                    // is swallowed, so the load continues.
                    try {
                        ((AcbAdapter) adapter).onRequestStart();
                    }
                    catch (Throwable t) {
                        try {
                            f.f().a(t);
                        }
                        catch (Throwable t2) {}
                    }
                    // The same id goes to the field and to the listener's array just before a() is
                    // called.
                    InmobiInterstitialManager.this.requestId = timer[0] = RequestTracker.startRequest("adapter_request_async", "vendor", "INMOBIINTERSTITIAL");
                    interstitial.a();
                }
                catch (Throwable t) {
                    // Any throwable while building or starting, such as a non-numeric placement
                    // id, is reported as a load failure with its message.
                    InmobiInterstitialManager.this.onLoadFailed(s, AcbError.createVendorError("Inmobiinterstitial", t.getMessage()));
                }
            }
        });
    }

    @Override
    protected void preload(final String s, final VendorAdManager.ManagedAdapter adapter) {
    }

    @Override
    protected void releaseAd(final String s, final VendorAdManager.ManagedAd ad) {
        // Only the map entry is removed; the ad argument is unused.
        this.interstitialAds.remove(s);
    }
}
