/*
 * Loads ads one at a time from its placement and puts each into this view. show renders the ad
 * first: an AcbExpressAd supplies its own view, an AcbNativeAd needs a layout registered for its
 * vendor or the custom one, and any other ad, or a native ad without a layout, is released unused.
 * A shown ad replaces and releases the previous one and reports its bid price to the prepare
 * listener, while errors reach that listener only while nothing has been shown. switchAd chains
 * further loads until autoSwitch ads are shown, and a() stops the chain, the open request and the
 * current ad.
 */
package net.vallara.ads.expressad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.placement.Placement;

/**
 * An express ad view for one placement. a(listener) loads an ad and shows it in this view: a
 * banner draws itself, a native ad is laid out in the vendor's layout (or the custom one). With
 * auto switch n > 1 it shows up to n ads in turn, one every 30 s. a() releases it.
 */
public class AcbExpressAdView extends FrameLayout {

    public interface ExpressAdViewListener {
        void a(AcbExpressAdView view);

        void b(AcbExpressAdView view);
    }

    public interface PrepareListener {
        void a(AcbExpressAdView view, float price);

        void a(AcbExpressAdView view, net.vallara.ads.common.i.AcbError error);
    }

    /**
     * Delay between an ad being shown and the next load.
     */
    private static final long SWITCH_INTERVAL = 30000;

    private final Placement placement;
    private final String adChance;
    private final Map<String, ContainerView.a_2> vendorLayouts = new HashMap<>();
    private ContainerView.a_2 customLayout;
    /**
     * Total ads shown, the first included: 1 means no switching. Set it before a(listener), since
     * show compares against it after each ad.
     */
    private int autoSwitch = 1;
    private int shownCount;
    private ExpressAdViewListener viewListener;
    private PrepareListener prepareListener;
    private Placement.Request request;
    private AcbAd currentAd;
    /**
     * Set by a() and never cleared, so a released view won't load again.
     */
    private boolean destroyed;
    /**
     * Kept in one field so removeCallbacks in a() can cancel the pending switch.
     */
    private final Runnable switchAd = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public AcbExpressAdView(Context context, String placement, String adChance) {
        super(context);
        this.placement = Placement.get(placement, AcbAd.class);
        this.adChance = adChance;
    }

    public void setAutoSwitchAd(int count) {
        autoSwitch = count;
    }

    public void setCustomLayout(ContainerView.a_2 layout) {
        customLayout = layout;
    }

    /**
     * Lookups use the vendor name lowercased in Locale.US, so a key with capitals never matches: a
     * vendor named VendorX is looked up as vendorx.
     */
    public void a(String vendorKey, ContainerView.a_2 layout) {
        vendorLayouts.put(vendorKey, layout);
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        viewListener = listener;
    }

    /**
     * The listener set here receives the results of this load and of every switched load after it.
     */
    public void a(PrepareListener listener) {
        prepareListener = listener;
        load();
    }

    private void load() {
        if (destroyed) {
            return;
        }
        // request is kept so a() can cancel it; onFinished clears it.
        request = placement.load(1, new Placement.Callback() {
            @Override
            public void onAdsReceived(List<AcbAd> ads) {
                show(ads.get(0));
            }

            @Override
            public void onFinished(net.vallara.ads.common.i.AcbError error) {
                request = null;
                // A failed switch load keeps the current ad and reports nothing, and since only
                // show posts the next switch, the chain stops there.
                if (error != null && currentAd == null && prepareListener != null) {
                    prepareListener.a(AcbExpressAdView.this, error);
                }
            }
        });
    }

    private void show(AcbAd ad) {
        View view = render(ad);
        // An ad that can't be rendered is released without replacing the current one, and like a
        // failed load it ends the switch chain.
        if (view == null) {
            if (currentAd == null && prepareListener != null) {
                prepareListener.a(this, net.vallara.ads.common.i.AcbError.create(16, "no layout fits " + ad.getAdInfo().getVendorName()));
            }
            ad.release();
            return;
        }
        AcbLog.debug("ExpressAdView", adChance + ": showing " + ad.getAdInfo().getVendorName());
        // The old ad's native views are unregistered and the ad released before the new one takes
        // its place.
        if (currentAd instanceof AcbNativeAd) {
            ((AcbNativeAd) currentAd).unregisterAdViews();
        }
        if (currentAd != null) {
            currentAd.release();
        }
        currentAd = ad;
        removeAllViews();
        addView(view);
        if (ad instanceof AcbNativeAd) {
            ((AcbNativeAd) ad).onImpression();
        }
        // Example with autoSwitch 3: after the first and second ads the count is 1 and 2, so a
        // switch is posted; at 3 none is, so three ads are shown over about 60 s.
        shownCount++;
        if (prepareListener != null) {
            prepareListener.a(this, ad.getBidPrice());
        }
        if (shownCount < autoSwitch) {
            postDelayed(switchAd, SWITCH_INTERVAL);
        }
    }

    private View render(AcbAd ad) {
        if (ad instanceof AcbExpressAd) {
            AcbExpressAd expressAd = (AcbExpressAd) ad;
            expressAd.setListener(new AcbExpressAd.Listener() {
                @Override
                public void onDisplayed(AcbExpressAd shown) {
                    if (viewListener != null) {
                        viewListener.a(AcbExpressAdView.this);
                    }
                }

                @Override
                public void onClicked(AcbExpressAd clicked) {
                    if (viewListener != null) {
                        viewListener.b(AcbExpressAdView.this);
                    }
                }
            });
            // The listeners read viewListener when an event fires, so one set after the ad is
            // shown still gets display (a) and click (b).
            return expressAd.getAdView(getContext());
        }
        if (ad instanceof AcbNativeAd) {
            ContainerView.a_2 layout = vendorLayouts.get(ad.getAdInfo().getVendorName().toLowerCase(Locale.US));
            if (layout == null) {
                layout = customLayout;
            }
            if (layout == null) {
                return null;
            }
            AcbNativeAd nativeAd = (AcbNativeAd) ad;
            nativeAd.setListener(new AcbNativeAd.Listener() {
                @Override
                public void onDisplayed(AcbNativeAd shown) {
                    if (viewListener != null) {
                        viewListener.a(AcbExpressAdView.this);
                    }
                }

                @Override
                public void onClicked(AcbNativeAd clicked) {
                    if (viewListener != null) {
                        viewListener.b(AcbExpressAdView.this);
                    }
                }
            });
            return nativeAd.render(new ContainerView.AcbNativeAdContainerView(getContext(), layout));
        }
        return null;
    }

    /**
     * Cancels the pending switch and the open request, releases the shown ad and empties the view;
     * destroyed keeps load from starting again.
     */
    public void a() {
        destroyed = true;
        removeCallbacks(switchAd);
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (currentAd != null) {
            currentAd.release();
            currentAd = null;
        }
        removeAllViews();
    }
}
