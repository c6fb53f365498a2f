/*
 * Adapts a Google Mobile Ads native ad, either a content ad or an app-install ad, to the
 * AcbNativeAd base so the rest of the SDK can read its text and image assets and render it. The
 * constructor fixes which of the two ads is held, and most getters and view methods branch on that
 * choice. setupPrimaryView builds the MediaView and registerClickViews records which asset views
 * may take clicks. createAdView then uses both to wrap the rendered layout in the matching Google
 * ad view. onRelease unbinds and destroys whichever ad and wrapper view are held.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.utils.AcbLog;

public class AdmobNativeAd extends AcbNativeAd {
    private String TAG = "AcbLog." + "AcbAdmobNativeAd";
    /**
     * Set once in the constructor and null when neither ad was given; in that case every getter
     * returns an empty string and createAdView falls back to the base view.
     */
    private AdType adType;
    private NativeContentAd contentAd;
    /**
     * At most one of contentAd and appInstallAd is non-null, and both become null after onRelease.
     */
    private NativeAppInstallAd appInstallAd;

    /**
     * Set by createAdView for the matching ad type so that onRelease can detach the media view
     * from the last wrapper built.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    /**
     * Created by setupPrimaryView and attached by createAdView whenever the container has a
     * primary view.
     */
    private MediaView mediaView;

    /**
     * Null until registerClickViews runs; createAdView treats null as allowing every asset view.
     */
    private Set<View> allowedViews;

    /**
     * When both ads are non-null the content ad wins and the app-install ad is dropped; when both
     * are null only an error is logged and the instance holds no ad.
     */
    AdmobNativeAd(final AdInfo adInfo, final NativeContentAd contentAd, final NativeAppInstallAd appInstallAd) {
        super(adInfo);

        if (contentAd != null) {
            adType = AdType.CONTENT;
            this.contentAd = contentAd;
        } else if (appInstallAd != null) {
            adType = AdType.APP;
            this.appInstallAd = appInstallAd;
        } else {
            AcbLog.error(TAG, "set null ad");
        }
    }

    @Override
    public boolean isVideoSupported() {
        // Returns true regardless of which ad is held or whether it has video content.
        return true;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (appInstallAd != null) {
            // For an ad with video, the wrapper is rebound to the ad with its media view cleared
            // before the ad is destroyed; ads without video go straight to destroy.
            if (appInstallAd.getVideoController().hasVideoContent()) {
                if (appInstallAdView != null) {
                    appInstallAdView.setMediaView(null);
                    appInstallAdView.setNativeAd(appInstallAd);
                }
            }
            appInstallAd.destroy();
            appInstallAd = null;
        }
        if (contentAd != null) {
            if (contentAd.getVideoController().hasVideoContent()) {
                if (contentAdView != null) {
                    contentAdView.setMediaView(null);
                    contentAdView.setNativeAd(contentAd);
                }
            }
            contentAd.destroy();
            contentAd = null;
        }
        // Views and the allowed set are dropped after both ads, so a later createAdView on this
        // instance finds no ad and returns the base view.
        appInstallAdView = null;
        contentAdView = null;
        if (allowedViews != null) {
            allowedViews.clear();
        }
        allowedViews = null;
        mediaView = null;
    }

    @Override
    public View createAdView(AcbNativeAdContainerView adViewGroup, Context context, View rendered) {
        if (appInstallAd != null) {
            AcbLog.debug(this.getClass().getName(), "AppInstallAd " + (appInstallAd.getVideoController().hasVideoContent() ? "has Video Content" : "does not have Video Content"));
        } else if (contentAd != null) {
            // The content-ad message is fixed text; its video controller is not queried.
            AcbLog.debug(this.getClass().getName(), "ContentAd does not have Video Content");
        }
        if (shouldUseDefaultView(adViewGroup)) return super.createAdView(adViewGroup, context, rendered);

        // Wraps the rendered view in the AdMob view and registers only the allowed clickable views
        if (adType == AdType.APP && appInstallAd != null) {
            NativeAppInstallAdView contentView = new NativeAppInstallAdView(context);
            // A null allowedViews means registerClickViews was never called, so every present asset
            // view is registered. Otherwise only views in the set are.
            if (adViewGroup.getAdTitleView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdTitleView())))
                contentView.setHeadlineView(adViewGroup.getAdTitleView());
            if (adViewGroup.getAdBodyView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdBodyView())))
                contentView.setBodyView(adViewGroup.getAdBodyView());
            if (adViewGroup.getAdActionView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdActionView())))
                contentView.setCallToActionView(adViewGroup.getAdActionView());
            // In the app-install wrapper the icon container's inner image view becomes the icon
            // view; an icon container without an image view is skipped.
            if (adViewGroup.getAdIconView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdIconView())) && adViewGroup.getAdIconView().getImageView() != null)
                contentView.setIconView(adViewGroup.getAdIconView().getImageView());
            // The media view is attached whenever a primary view exists, even if it is not in
            // allowedViews. It is null unless setupPrimaryView ran.
            if (adViewGroup.getAdPrimaryView() != null) {
                contentView.setMediaView(mediaView);
            }
            contentView.setNativeAd(appInstallAd);

            ViewGroup.LayoutParams params = rendered.getLayoutParams();
            // The rendered view keeps its own size inside the wrapper, so a 250-pixel height stays
            // 250; without layout params both dimensions become WRAP_CONTENT.
            int width = (params == null) ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            int height = (params == null) ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            contentView.addView(rendered, width, height);
            contentView.setVisibility(View.VISIBLE);
            // Kept so onRelease can clear the media view on this wrapper.
            appInstallAdView = contentView;
            return contentView;
        } else if (adType == AdType.CONTENT && contentAd != null) {
            NativeContentAdView contentView = new NativeContentAdView(context);
            if (adViewGroup.getAdTitleView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdTitleView())))
                contentView.setHeadlineView(adViewGroup.getAdTitleView());
            if (adViewGroup.getAdBodyView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdBodyView())))
                contentView.setBodyView(adViewGroup.getAdBodyView());
            if (adViewGroup.getAdActionView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdActionView())))
                contentView.setCallToActionView(adViewGroup.getAdActionView());
            if (adViewGroup.getAdIconView() != null && (allowedViews == null || allowedViews.contains(adViewGroup.getAdIconView())) && adViewGroup.getAdIconView().getImageView() != null)
                contentView.setLogoView(adViewGroup.getAdIconView().getImageView());
            if (adViewGroup.getAdPrimaryView() != null) {
                contentView.setMediaView(mediaView);
            }
            contentView.setNativeAd(contentAd);

            ViewGroup.LayoutParams params = rendered.getLayoutParams();
            int width = (params == null) ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            int height = (params == null) ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            contentView.addView(rendered, width, height);
            contentView.setVisibility(View.VISIBLE);
            contentAdView = contentView;
            return contentView;
        }

        // Reached when no ad is held, for example after onRelease or when the constructor got two
        // nulls.
        return super.createAdView(adViewGroup, context, rendered);
    }

    @Override
    public void requestAd(int options, boolean isForceReload, RequestListener listener) {
        // The primary-media bit is always cleared before the base request. The MediaView built in
        // setupPrimaryView shows that content instead.
        super.requestAd(options & ~primaryMediaOption, isForceReload, listener);
    }

    @Override
    protected void setupPrimaryView(Context context, AcbNativeAdPrimaryView adPrimaryView) {
        // A new MediaView replaces any earlier one on each call, and only the latest one is
        // attached by createAdView.
        mediaView = new MediaView(context);
        ViewParent parent = mediaView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            parentGroup.removeView(mediaView);
        }
        adPrimaryView.addContentView(mediaView);
    }

    @Override
    protected void registerClickViews(View contentView, List<View> allowedClickableViews) {
        // The list is copied into a new set, so later changes to the caller's list have no effect.
        // A later call replaces the whole set, and an empty list leaves only the media view
        // attached.
        allowedViews = new HashSet<>(allowedClickableViews);
    }

    @Override
    public boolean isContainerViewIncomplete(AcbNativeAdContainerView adViewGroup) {
        View adTitleView = adViewGroup.getAdTitleView();
        View adBodyView = adViewGroup.getAdBodyView();
        View adActionView = adViewGroup.getAdActionView();
        AcbNativeAdIconView adIconView = adViewGroup.getAdIconView();
        View adCornerView = adViewGroup.getAdCornerView();
        ViewGroup adChoiceView = adViewGroup.getAdChoiceView();
        // A content ad needs the corner and ad-choice views, plus a title view when a headline
        // exists and a body view when body text exists. For example, a content ad with body text
        // but no body view in the container is incomplete.
        if (adType == AdType.CONTENT && contentAd != null) {
            if (adCornerView == null || adChoiceView == null)
                return true;
            if (adTitleView == null && contentAd.getHeadline() != null)
                return true;
            return adBodyView == null && contentAd.getBody() != null;
        } else if (adType == AdType.APP && appInstallAd != null) {
            // An app-install ad needs the corner and ad-choice views, plus title, icon and action
            // views whenever the ad has a headline, icon or call to action. Its body is not
            // checked.
            if (adCornerView == null || adChoiceView == null)
                return true;
            if (adTitleView == null && appInstallAd.getHeadline() != null)
                return true;
            if (adIconView == null && appInstallAd.getIcon() != null)
                return true;
            return adActionView == null && appInstallAd.getCallToAction() != null;
        } else {
            // With no ad held, the container is never reported incomplete.
            return false;
        }
    }

    /**
     * Returns the held ad's headline as a String, or an empty string when there is no ad or no
     * headline; getTitle reads through it.
     */
    private String readHeadline() {
        CharSequence result = null;

        if (adType == AdType.APP && appInstallAd != null) {
            result = appInstallAd.getHeadline();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            result = contentAd.getHeadline();
        }
        if (result == null) {
            return "";
        } else {
            return String.valueOf(result);
        }
    }

    @Override
    public String getBody() {
        // Follows the same pattern as readHeadline, but for the body text.
        CharSequence result = null;
        if (adType == AdType.APP && appInstallAd != null) {
            result = appInstallAd.getBody();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            result = contentAd.getBody();
        }
        if (result == null) {
            return "";
        } else {
            return String.valueOf(result);
        }
    }

    @Override
    public String getTitle() {
        String first = readHeadline();

        if (!TextUtils.isEmpty(first)) {
            return first;
        }

        // Reads the headline a second time and logs whether that attempt succeeded
        String second = readHeadline();

        // An empty second read gives "failure" and a non-empty one gives "success". The second
        // value is returned either way, so the title can still be empty.
        String result = TextUtils.isEmpty(second) ? "failure" : "success";

        com.ihs.app.a.a_2.a("AcbAd_getAdmobTitleAgain", "result", result);

        return second;
    }

    @Override
    public String getSubtitle() {
        // No subtitle is read from either ad, so this is always empty.
        return "";
    }

    @Override
    public String getIconUrl() {
        NativeAd.Image result = null;
        if (adType == AdType.APP && appInstallAd != null) {
            // App-install ads supply the icon and content ads supply the logo.
            result = appInstallAd.getIcon();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            result = contentAd.getLogo();
        }

        if (result == null) {
            return "";
        }

        // Only Error subclasses thrown by getUri are caught, and they give an empty string, as a
        // null URI does; an Exception would still propagate.
        try {
            Uri uri = result.getUri();
            if (uri != null) {
                return uri.toString();
            }
        } catch (Error ignore) {
        }

        return "";
    }

    @Override
    public String getImageUrl() {
        List<NativeAd.Image> images = null;
        if (adType == AdType.APP && appInstallAd != null) {
            images = appInstallAd.getImages();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            images = contentAd.getImages();
        }

        if (images == null || images.isEmpty()) return "";

        // Returns the first image with a usable URI, skipping null entries and null URIs. For
        // example, [null, image without URI, image with URI] yields the third entry's URI, and a
        // list with none usable yields an empty string.
        for (NativeAd.Image image : images) {
            if (image == null) continue;
            Uri uri = image.getUri();
            if (uri == null) continue;
            return uri.toString();
        }

        return "";
    }

    @Override
    public String getCallToAction() {
        CharSequence result = null;

        if (adType == AdType.APP && appInstallAd != null) {
            result = appInstallAd.getCallToAction();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            result = contentAd.getCallToAction();
        }

        if (result == null) {
            return "";
        } else {
            return String.valueOf(result);
        }
    }

    @Override
    public String getStarRating() {
        // No star rating is read from either ad, so this is always empty.
        return "";
    }

    @Override
    public void onImpression() {

    }

    /**
     * Public, so code outside this class can report an impression to the base class.
     */
    public void recordImpression() {
        notifyImpression();
    }

    /**
     * Forwards a click to the base class's click notification.
     */
    protected void recordClick() {
        notifyClicked();
    }
}
