/*
 * Wraps one loaded native ad object of type g_2 as an AcbNativeAd so the shared ad framework can
 * read and show it. The title, body and call-to-action getters return what the wrapped object
 * gives back. The image, icon and subtitle getters return null. setupPrimaryView asks the wrapped
 * object for a view and inserts it into the primary view. Impression and click events reach the
 * framework only when InmobiNativeAdapter calls reportImpression and reportClick, and onRelease
 * drops both the view and the wrapped object.
 */
package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.content.Context;
import android.view.View;

import com.inmobi.b.g_2;

import java.util.List;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.AcbNativeAd;

public class InmobiNativeAd extends AcbNativeAd {
    /**
     * Set only through the package-private constructor, so InmobiNativeAdapter in this package is
     * what creates these ads; it is cleared to null in onRelease.
     */
    private g_2 nativeAd;
    /**
     * Holds the view made in setupPrimaryView so that onRelease can drop the reference.
     */
    private View nativeView;

    InmobiNativeAd(AdInfo acbAdInfo, g_2 nativeAd) {
        super(acbAdInfo);
        this.nativeAd = nativeAd;
    }

    @Override
    protected void onRelease() {
        if (this.nativeView != null) {
            this.nativeView = null;
        }

        if (this.nativeAd != null) {
            // f() runs on the wrapped object before the field is cleared, so a second release
            // finds null and skips it.
            this.nativeAd.f();
            this.nativeAd = null;
        }
    }

    @Override
    public String getBody() {
        return nativeAd.b();
    }

    @Override
    public String getTitle() {
        return nativeAd.c();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.d();
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void preloadResources() {

    }

    @Override
    protected void setupPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        // The primary view is passed twice, along with its current width; a view that has not been
        // laid out yet reports a width of 0.
        this.nativeView = nativeAd.a(context, acbNativeAdPrimaryView, acbNativeAdPrimaryView, acbNativeAdPrimaryView.getWidth());
        acbNativeAdPrimaryView.addContentView(this.nativeView);
    }

    @Override
    protected void registerClickViews(View view, List<View> clickViews) {
        // Each tap on view calls e() on the wrapped ad; the framework's click notification comes
        // separately through reportClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                nativeAd.e();
            }
        });
    }

    /**
     * Returning false reports that this ad does not bind a AcbNativeAdContainerView.
     */
    @Override
    protected boolean bindLayout(AcbNativeAdContainerView layout) {
        return false;
    }

    @Override
    public String getDownloadState() {
        if (nativeAd == null) {
            // After release this returns an empty string, which is distinct from the null returned
            // for an unknown state.
            return "";
        }
        // The numeric state from g().a() maps to a name, so 0 gives "STATE_DOWNLOADING" and 2
        // gives "STATE_ERROR", while any value outside -2..2 gives null.
        int state = nativeAd.g().a();
        switch (state) {
            case -2:
                return "STATE_UNINITIALIZED";
            case -1:
                return "STATE_INITIALIZING";
            case 0:
                return "STATE_DOWNLOADING";
            case 1:
                return "STATE_DOWNLOADED";
            case 2:
                return "STATE_ERROR";
            default:
                return null;

        }

    }


    /**
     * Called from InmobiNativeAdapter's listener and forwarded to the framework as an impression.
     */
    void reportImpression() {
        notifyImpression();
    }

    void reportClick() {
        notifyClicked();
    }
}
