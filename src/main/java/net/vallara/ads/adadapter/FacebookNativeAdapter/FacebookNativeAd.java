/*
 * Wraps a loaded Facebook NativeAd as an AcbNativeAd. The constructor attaches a listener that
 * passes clicks and logged impressions to the base class. The setup hooks create the SDK's
 * AdIconView and MediaView inside the app's container views, and registerClickViews hands those
 * same two fields to the SDK for interaction tracking, so setupIconView and setupPrimaryView must
 * run before it for the fields to be set. The text getters read straight from the NativeAd,
 * fillContainerView adds the SDK's AdChoices view, and onRelease destroys the NativeAd.
 */
package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.common.timer.AdTimer;
import net.vallara.ads.common.utils.AcbLog;

public class FacebookNativeAd extends AcbNativeAd {
    private NativeAd nativeAd;
    private AdIconView adIconView;
    private MediaView mediaView;
    private AdTimer timeoutTask;

    FacebookNativeAd(AdInfo adInfo, NativeAd fbNativeAd) {
        super(adInfo);
        nativeAd = fbNativeAd;
        // The error, load and media-download callbacks are left empty, so only clicks and
        // impressions reach the base class from this listener.
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                FacebookNativeAd.this.notifyClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AcbLog.debug("AcbFBNativeAd", "onLoggingImpression");
                // The displayed notification follows the SDK's impression logging, not the moment
                // the views are attached.
                FacebookNativeAd.this.notifyDisplayed();
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
    }

    @Override
    protected void onRelease() {
        // The SDK ad is destroyed after the base release, and then its listener is cleared so the
        // SDK ad no longer holds this wrapper's listener.
        super.onRelease();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd.setAdListener(null);
        }
    }

    @Override
    public boolean supportsCustomViews() {
        return true;
    }

    @Override
    public List<String> getSupportedContentTypes() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<String> nativetypes = new ArrayList<>();
        nativetypes.add("image");
        nativetypes.add("icon");
        nativetypes.add("title");
        nativetypes.add("body");
        nativetypes.add("subtitle");
        nativetypes.add("callToAction");
        return nativetypes;
    }

    /**
     * Example: a mask that has CUSTOM_CLICK_FLAG and other bits set reaches the base class with
     * only that one bit cleared.
     */
    @Override
    public void setClickListener(int supportedClickMask, boolean autoJump, ClickListener clickListener) {
        // Facebook ads never get the custom click flag
        super.setClickListener(supportedClickMask & ~CUSTOM_CLICK_FLAG, autoJump, clickListener);
    }

    @Override
    protected void setupIconView(Context context, AcbNativeAdIconView acbNativeAdIconView) {
        // The icon view is kept in adIconView because registerClickViews passes it to the SDK.
        adIconView = new AdIconView(context);
        acbNativeAdIconView.addContentView(adIconView);
    }

    @Override
    protected void setupPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        // The media view is kept in mediaView because registerClickViews passes it to the SDK as
        // the media view.
        mediaView = new MediaView(context);
        acbNativeAdPrimaryView.addContentView(mediaView);
    }

    @Override
    protected void registerClickViews(View rootContainer, List<View> clickViewList) {
        // A non-empty list limits interaction to those views. A null or empty list falls back to
        // the overload without a list, which leaves the choice of clickable views to the SDK.
        if (clickViewList != null && clickViewList.size() > 0) {
            nativeAd.registerViewForInteraction(rootContainer, mediaView, adIconView, clickViewList);
        } else {
            nativeAd.registerViewForInteraction(rootContainer, mediaView, adIconView);
        }
    }

    @Override
    public String getImageUrl() {
        return "AcbFBNativeAd fake url";
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBodyText();
    }

    /**
     * The subtitle slot is filled from the SDK's social-context text.
     */
    @Override
    public String getSubtitle() {
        return nativeAd.getAdSocialContext();
    }

    /**
     * The title slot shows the advertiser name.
     */
    @Override
    public String getTitle() {
        return nativeAd.getAdvertiserName();
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    protected void fillContainerView(AcbNativeAdContainerView containerView) {
        super.fillContainerView(containerView);

        // Old children are removed first so that a reused container does not collect several
        // AdChoices views, and the slot is made visible even if the layout hid it.
        ViewGroup adChoiceView = containerView.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(containerView.getContext(), nativeAd, true);
            adChoiceView.addView(adChoicesView);
        }
    }

    /**
     * The ad counts as expired when the SDK reports it invalidated or when the base class's own
     * expiry rule says so.
     */
    @Override
    public boolean isExpired() {
        AcbLog.debug("AcbFBNativeAd", "ad is invalidated " + nativeAd.isAdInvalidated());
        if (nativeAd != null) {
            return nativeAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public boolean isContainerViewIncomplete(AcbNativeAdContainerView containerView) {
        View actionView = containerView.getAdActionView();
        boolean resu;
        AcbNativeAdPrimaryView primaryView = containerView.getAdPrimaryView();
        AcbNativeAdIconView iconView = containerView.getAdIconView();
        // The container is incomplete when it lacks a choice, corner, title or action view, or
        // when it lacks both a primary and an icon view. Example: title, choice, corner and action
        // views are present but only an icon view is given, so the result is false, meaning
        // complete.
        resu = containerView.getAdChoiceView() == null || containerView.getAdCornerView() == null || containerView.getAdTitleView() == null;
        resu = resu || (primaryView == null && iconView == null);
        return resu || actionView == null;
    }

    /**
     * Detaches the SDK from the views that registerClickViews registered.
     */
    @Override
    public void unregisterAdViews() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        nativeAd.unregisterView();
    }
}
