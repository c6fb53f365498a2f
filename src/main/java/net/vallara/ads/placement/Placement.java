/*
 * Mediates ad loading for named placements kept in one static registry. A Request first takes
 * unexpired ads from the placement's pool, then asks each configured vendor in turn through an
 * adapter created by reflection. Bidding vendors bid before loading. Ads go to the request's
 * callback, or to the pool when there is no callback, as with preloads or cancelled loads. The
 * pool, the enabled flag and the preloading field are shared by every request on a placement and
 * are touched without locks, so the main thread is the only thread that may call into it.
 */
package net.vallara.ads.placement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.BiddingListener;
import net.vallara.ads.base.analytics.AdLogHelper;
import net.vallara.ads.base.analytics.TridentLogEventManager;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;

/**
 * A named ad placement from the ads config (Placements/name: Type and Vendors). It is off until
 * enabled. It keeps a pool of loaded ads; a load takes ready ads from the pool first, then asks
 * the vendors in their config order, one after another, until it has enough ads or the vendors
 * run out. Runs on the main thread.
 */
public class Placement {

    public interface Callback {
        void onAdsReceived(List<AcbAd> ads);

        /** The load ended; error is null when it got every ad it asked for. */
        void onFinished(AcbError error);
    }

    /**
     * Holds one placement per name; the kind passed with the first lookup of a name is kept, and
     * kinds passed later are ignored.
     */
    private static final Map<String, Placement> PLACEMENTS = new HashMap<>();

    private final String name;
    private final Class<? extends AcbAd> kind;
    /**
     * Vendors in config order; Request.next indexes into this list, so its order is the order in
     * which vendors are tried.
     */
    private final List<AdInfo> vendors = new ArrayList<>();
    private final List<AcbAd> pool = new ArrayList<>();
    private boolean enabled;
    /**
     * The single running preload, set in preload and cleared in finish; while it is set, further
     * preload calls return at once.
     */
    private Request preloading;

    /**
     * The lock only guards the registry map; the returned placement itself is not synchronized.
     */
    public static synchronized Placement get(String name, Class<? extends AcbAd> kind) {
        Placement placement = PLACEMENTS.get(name);
        if (placement == null) {
            placement = new Placement(name, kind);
            PLACEMENTS.put(name, placement);
        }
        return placement;
    }

    private Placement(String name, Class<? extends AcbAd> kind) {
        this.name = name;
        this.kind = kind;
        // Without a "Vendors" list the placement has no vendors, so every load that the pool
        // cannot fill ends with the no-fill error 22.
        Object list = AdsConfig.get("Placements", name, "Vendors");
        if (list instanceof List) {
            // The type defaults to "" when the config gives none; entries in the list that are not
            // maps are skipped.
            String type = AdsConfig.getString("", "Placements", name, "Type");
            for (Object entry : (List<?>) list) {
                if (entry instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) entry;
                    vendors.add(new AdInfo(name, type, map));
                }
            }
        }
        // Ads pooled when the app last stopped died with it.
        AdLogHelper.logDeadAds(this);
    }

    /** The vendor names of every placement in the config, each once. */
    public static List<String> getConfiguredVendors() {
        // Names keep the order in which they are first met, and duplicates are detected by their
        // string form.
        List<String> names = new ArrayList<>();
        Object placements = AdsConfig.get("Placements");
        if (placements instanceof Map) {
            for (Object placement : ((Map<?, ?>) placements).values()) {
                Object list = placement instanceof Map ? ((Map<?, ?>) placement).get("Vendors") : null;
                if (list instanceof List) {
                    for (Object entry : (List<?>) list) {
                        Object vendor = entry instanceof Map ? ((Map<?, ?>) entry).get("Name") : null;
                        if (vendor != null && !names.contains(vendor.toString())) {
                            names.add(vendor.toString());
                        }
                    }
                }
            }
        }
        return names;
    }

    /** The adapter class of a vendor: net.vallara.ads.adadapter.XAdapter.XAdapter. */
    public static Class<?> adapterClass(String vendor) {
        try {
            return Class.forName("net.vallara.ads.adadapter." + vendor + "Adapter." + vendor + "Adapter");
        } catch (ClassNotFoundException ex) {
            // A vendor with no adapter class yields null, and createAdapter passes that null on so
            // the request moves to the next vendor.
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Switching a placement off drops its pooled ads. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling keeps whatever is pooled; disabling releases each pooled ad before the pool is
        // emptied.
        if (!enabled) {
            for (AcbAd ad : pool) {
                ad.release();
            }
            pool.clear();
        }
    }

    /**
     * Besides counting, this evicts and releases expired ads, which is why fetch and preload call
     * it first.
     */
    public int getCachedCount() {
        Iterator<AcbAd> it = pool.iterator();
        while (it.hasNext()) {
            AcbAd ad = it.next();
            if (ad.isExpired()) {
                ad.release();
                it.remove();
            }
        }
        return pool.size();
    }

    /** Takes up to count ready ads out of the pool; none while the placement is off. */
    public List<AcbAd> fetch(int count) {
        List<AcbAd> ads = new ArrayList<>();
        if (!enabled) {
            return ads;
        }
        getCachedCount();
        while (ads.size() < count && !pool.isEmpty()) {
            // Ads leave the pool from the front, so the oldest ads are served first.
            ads.add(pool.remove(0));
        }
        // The remaining count is logged even when nothing was taken.
        AdLogHelper.logAdsCountChange(this, pool.size());
        return ads;
    }

    /** Fills the pool up to count ads, with at most one preload running. */
    public void preload(int count) {
        // For example, preload(3) with one unexpired pooled ad gives missing = 2; preload(1) in
        // the same state gives -0 and returns.
        int missing = count - getCachedCount();
        if (!enabled || missing <= 0 || preloading != null) {
            return;
        }
        // A null callback makes deliver put every loaded ad into the pool.
        preloading = new Request(missing, null);
        preloading.start();
    }

    /** Answers later on the main looper, as an ad SDK does, even when the pool holds the ads. */
    public Request load(int count, Callback callback) {
        // The request is returned before it starts, so the caller can cancel it before the posted
        // start runs.
        final Request request = new Request(count, callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.start();
            }
        });
        return request;
    }

    /** One load: the ads it gets go to its callback, or to the pool once it is cancelled. */
    public class Request {
        /**
         * deliver lowers this count; it can drop below zero when a vendor returns more ads than
         * were still needed, and any value of zero or less ends the request.
         */
        private int needed;
        private Callback callback;
        private int next;
        private AcbError lastError;
        private AcbAdapter adapter;
        /**
         * Set once by finish; it stops a second finish and makes late bid callbacks do nothing.
         */
        private boolean done;

        Request(int needed, Callback callback) {
            this.needed = needed;
            this.callback = callback;
        }

        void start() {
            // The enabled check runs when the posted start executes, so a placement disabled after
            // load was called still fails with error 21.
            if (!enabled) {
                finish(AcbError.create(21, "placement " + name + " is disabled"));
                return;
            }
            // Pooled ads count toward the request before any vendor is asked; a request the pool
            // fully covers finishes without touching the vendors.
            List<AcbAd> ready = fetch(needed);
            if (!ready.isEmpty()) {
                deliver(ready);
            }
            if (needed <= 0) {
                finish(null);
            } else {
                loadNext();
            }
        }

        /**
         * Only the callback is dropped: loading goes on, later ads land in the pool, and
         * onFinished is never called for this request.
         */
        public void cancel() {
            callback = null;
        }

        private void loadNext() {
            // After the last vendor the request fails with the most recent vendor error, or with
            // no-fill if no vendor reported one.
            if (next >= vendors.size()) {
                finish(lastError != null ? lastError : AcbError.create(22, "no fill for " + name));
                return;
            }
            AdInfo info = vendors.get(next++);
            // Only one adapter is live per request; the previous vendor's adapter is released
            // before the next one is made.
            if (adapter != null) {
                adapter.release();
            }
            adapter = createAdapter(info);
            if (adapter == null) {
                lastError = AcbError.create(22, "no adapter for " + info.getVendorName());
                // A vendor without a usable adapter is skipped by recursing straight to the next
                // one, keeping a no-adapter error as lastError.
                loadNext();
                return;
            }
            final Map<String, String> params = AdLogHelper.buildAdParams(info);
            TridentLogEventManager.getInstance().logEvent("adapter_request", params, null);
            adapter.setListener(new AcbAdapter.Listener() {
                @Override
                public void onLoaded(AcbAdapter source, List<AcbAd> ads) {
                    TridentLogEventManager.getInstance().logEvent("adapter_success", params, null);
                    List<AcbAd> fitting = new ArrayList<>();
                    for (AcbAd ad : ads) {
                        // Ads that are not of the placement's kind are released and do not count
                        // toward needed.
                        if (kind.isInstance(ad)) {
                            fitting.add(ad);
                        } else {
                            ad.release();
                        }
                    }
                    deliver(fitting);
                    // When the vendor returned fewer ads than still needed, the next vendor is
                    // asked.
                    if (needed <= 0) {
                        finish(null);
                    } else {
                        loadNext();
                    }
                }

                @Override
                public void onLoadFailed(AcbAdapter source, AcbError error) {
                    TridentLogEventManager.getInstance().logEvent("adapter_failed", params, null);
                    AcbLog.debug("Placement", name + ": " + source.getAdInfo().getVendorName() + " failed: " + error);
                    lastError = error;
                    loadNext();
                }
            });
            // The bid path is taken only when the adapter supports bidding and the config entry
            // marks it as bidding; otherwise the load starts right away.
            if (adapter instanceof BiddingAdapter && info.isBidding()) {
                // A bidding vendor loads the ad it won the bid for.
                ((BiddingAdapter) adapter).setBiddingListener(new BiddingListener() {
                    @Override
                    public void onBidSucceeded(BiddingAdapter source, double price) {
                        // A bid answer arriving after the request finished is ignored instead of
                        // starting a load.
                        if (!done) {
                            adapter.startLoad();
                        }
                    }

                    @Override
                    public void onBidFailed(BiddingAdapter source, AcbError error) {
                        if (!done) {
                            lastError = error;
                            loadNext();
                        }
                    }
                });
                ((BiddingAdapter) adapter).requestBid();
            } else {
                adapter.startLoad();
            }
        }

        /**
         * An empty list is dropped without changing needed or calling the callback.
         */
        private void deliver(List<AcbAd> ads) {
            if (ads.isEmpty()) {
                return;
            }
            needed -= ads.size();
            if (callback != null) {
                callback.onAdsReceived(ads);
            } else {
                // Ads with no callback to take them, from a preload or a cancelled request, are
                // kept for later fetches.
                pool.addAll(ads);
                AdLogHelper.logAdsCountChange(Placement.this, pool.size());
            }
        }

        private void finish(AcbError error) {
            // finish may be reached from several paths, and only its first call has an effect.
            if (done) {
                return;
            }
            done = true;
            if (adapter != null) {
                adapter.release();
            }
            // Clearing this field lets the next preload call start a new preload.
            if (preloading == this) {
                preloading = null;
            }
            if (callback != null) {
                callback.onFinished(error);
            }
        }
    }

    /** The adapters of the mediated vendors an entry lists under "SubVendors". */
    public static List<AcbAdapter> createSubAdapters(AdInfo adInfo) {
        // Sub-vendors take the placement name and ad type of their parent entry; entries whose
        // adapter cannot be created are left out of the list.
        List<AcbAdapter> subAdapters = new ArrayList<>();
        Object entries = adInfo.getConfigMap().get("SubVendors");
        if (entries instanceof List) {
            for (Object entry : (List<?>) entries) {
                if (entry instanceof Map) {
                    @SuppressWarnings("unchecked")
                    AdInfo subInfo = new AdInfo(adInfo.getPlacementName(), adInfo.getAdType(), (Map<String, Object>) entry);
                    AcbAdapter subAdapter = createAdapter(subInfo);
                    if (subAdapter != null) {
                        subAdapters.add(subAdapter);
                    }
                }
            }
        }
        return subAdapters;
    }

    /** The vendor's adapter for the entry, or null when the vendor can't load on this device. */
    public static AcbAdapter createAdapter(AdInfo info) {
        Class<?> type = adapterClass(info.getVendorName());
        if (type == null) {
            return null;
        }
        Context context = ContextHolder.getContext();
        try {
            // The adapter class must have a static initSDK(Context) that returns a Boolean and a
            // (Context, AdInfo) constructor; any reflection failure is logged and treated as no
            // adapter.
            Method check = type.getMethod("initSDK", Context.class);
            if (!(Boolean) check.invoke(null, context)) {
                return null;
            }
            return (AcbAdapter) type.getConstructor(Context.class, AdInfo.class).newInstance(context, info);
        } catch (Exception ex) {
            AcbLog.error("Placement", "cannot create adapter " + type.getName() + ": " + ex);
            return null;
        }
    }
}
