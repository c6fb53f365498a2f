package net.vallara.ads.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.common.i.AcbError;

/**
 * A native ad: its texts and images are laid out in an AcbNativeAdContainerView. createAdView
 * fills the container's slots, lets the vendor put its icon and media views in, and registers the
 * clickable views.
 */
public abstract class AcbNativeAd extends AcbAd {

    /** Click mask bit: the app's own click handling on the views. */
    public static final int CUSTOM_CLICK_FLAG = 1;

    public interface ClickListener {
        void onAdClicked(AcbNativeAd ad);
    }

    public interface RequestListener {
        void onAdRequested(AcbNativeAd ad);
    }

    public interface Listener {
        void onDisplayed(AcbNativeAd ad);

        void onClicked(AcbNativeAd ad);
    }

    /** requestAd option bit: the primary (media) image. */
    protected int primaryMediaOption = 2;
    private Listener listener;
    private ClickListener clickListener;
    private int clickMask = CUSTOM_CLICK_FLAG;

    public AcbNativeAd(AdInfo adInfo) {
        super(adInfo);
    }

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    public String getSubtitle() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getPackageName() {
        return "";
    }

    /** "installed", "downloading" and so on for an app ad whose vendor tracks it; else empty. */
    public String getDownloadState() {
        return "";
    }

    /** Fetches the images the ad shows before it is laid out, where the vendor needs that. */
    public void preloadResources() {
    }

    public String getStarRating() {
        return null;
    }

    public boolean isVideoSupported() {
        return false;
    }

    /** Readies the resources the options name (the primary media with primaryMediaOption). */
    public void requestAd(int options, boolean forceReload, RequestListener listener) {
        preloadResources();
        if (listener != null) {
            listener.onAdRequested(this);
        }
    }

    public List<String> getSupportedContentTypes() {
        return new ArrayList<>(Arrays.asList("title", "body", "callToAction"));
    }

    public boolean supportsCustomViews() {
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** With CUSTOM_CLICK_FLAG in the mask, the registered views report clicks themselves. */
    public void setClickListener(int supportedClickMask, boolean autoJump, ClickListener clickListener) {
        this.clickMask = supportedClickMask;
        this.clickListener = clickListener;
    }

    /** Puts the vendor's icon view into the icon slot. */
    protected void setupIconView(Context context, AcbNativeAdIconView iconView) {
    }

    /** Puts the vendor's media view into the primary slot. */
    protected void setupPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
    }

    /** Makes the views clickable; the vendor's SDK takes them over where it tracks clicks. */
    protected void registerClickViews(View rootContainer, List<View> clickViews) {
        if ((clickMask & CUSTOM_CLICK_FLAG) == 0) {
            return;
        }
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClicked();
                }
            });
        }
    }

    /** Lets a vendor lay the ad out in the container itself; false leaves it to fillContainerView. */
    protected boolean bindLayout(AcbNativeAdContainerView containerView) {
        return false;
    }

    protected void fillContainerView(AcbNativeAdContainerView containerView) {
        setText(containerView.getAdTitleView(), getTitle());
        setText(containerView.getAdBodyView(), getBody());
        setText(containerView.getAdActionView(), getCallToAction());
        if (containerView.getAdIconView() != null) {
            setupIconView(containerView.getContext(), containerView.getAdIconView());
        }
        if (containerView.getAdPrimaryView() != null) {
            setupPrimaryView(containerView.getContext(), containerView.getAdPrimaryView());
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** True when the container lacks a slot this vendor needs. */
    public boolean isContainerViewIncomplete(AcbNativeAdContainerView containerView) {
        return containerView.getAdTitleView() == null;
    }

    /** Lays the ad out in the container and registers its views; null when a slot is missing. */
    public View render(AcbNativeAdContainerView containerView) {
        if (isContainerViewIncomplete(containerView)) {
            return null;
        }
        if (!bindLayout(containerView)) {
            fillContainerView(containerView);
        }
        List<View> clickViews = new ArrayList<>();
        for (View view : new View[] {containerView.getAdTitleView(), containerView.getAdActionView(),
                containerView.getAdIconView(), containerView.getAdPrimaryView()}) {
            if (view != null) {
                clickViews.add(view);
            }
        }
        registerClickViews(containerView, clickViews);
        return createAdView(containerView, containerView.getContext(), containerView);
    }

    /** The view that goes on screen: the rendered layout, or the vendor's view around it. */
    public View createAdView(AcbNativeAdContainerView containerView, Context context, View rendered) {
        return rendered;
    }

    /** True when the vendor's own view is not needed around the layout: it has no slot to bind. */
    protected boolean shouldUseDefaultView(AcbNativeAdContainerView containerView) {
        return containerView.getAdTitleView() == null && containerView.getAdActionView() == null;
    }

    /** The ad's view came on screen. */
    public void onImpression() {
        notifyImpression();
    }

    /** Takes the ad's views back from the vendor's SDK. */
    public void unregisterAdViews() {
    }

    @Override
    void onEvent(Event event, AcbError error) {
        if (event == Event.CLICKED && clickListener != null) {
            clickListener.onAdClicked(this);
        }
        if (listener == null) {
            return;
        }
        if (event == Event.DISPLAYED) {
            listener.onDisplayed(this);
        } else if (event == Event.CLICKED) {
            listener.onClicked(this);
        }
    }
}
