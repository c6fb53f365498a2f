/*
 * Wraps the rewarded-video flow for the Tiger placement. load replaces any earlier request, keeps
 * the first ad received and routes its callbacks to one RewardListener, then tells a LoadListener
 * whether an ad is held. show plays the held ad, isExpired tells AdManager whether to load first,
 * and reset drops both request and ad. request and loadedAd are the shared state, each holding at
 * most one object.
 */
package com.nortara.tarotcard.ads;

import com.nortara.tarotcard.feedback.AppConfig;
import com.nortara.tarotcard.util.AppUtils;
import com.ihs.commons.f.e;

import java.util.List;

import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.c.AcbRewardedVideoAdLoader;
import net.vallara.ads.c.AcbRewardedVideoAdManager;
import net.vallara.ads.common.i.AcbError;

public class RewardAd {

    private static final String TAG = "d";
    private AcbRewardedVideoAdLoader request = null;
    private AcbRewardedVideoAd loadedAd = null;
    private RewardListener listener = null;

    public void preload() {
        AcbRewardedVideoAdManager.a(1, "Tiger");
    }

    public void load(final LoadListener callback) {
        // Any earlier loader goes through release first, so request never points at two loads.
        release();

        request = AcbRewardedVideoAdManager.a("Tiger");

        request.a(1, new AcbRewardedVideoAdLoader.Listener() {
            @Override
            public void a(AcbRewardedVideoAdLoader request, List<AcbRewardedVideoAd> list) {
                e.b(TAG, "onAdReceived: size = " + list.size());
                // An empty list leaves loadedAd as it was, so the finish callback reports success
                // if an earlier ad is still held.
                if (list.size() <= 0) {
                    return;
                }

                // The previous ad has its callback set to null and O_ called before the new one
                // takes its place.
                if (loadedAd != null) {
                    loadedAd.a((AcbRewardedVideoAd.a_2) null);
                    loadedAd.O_();
                }

                loadedAd = list.get(0);

                loadedAd.a(new AcbRewardedVideoAd.a_2() {
                    @Override
                    public void a(int amount) {
                        e.b(TAG, "onRewarded i = " + amount);
                        if(listener != null) {
                            listener.onRewarded();
                        }
                    }

                    @Override
                    public void a() {
                        e.b(TAG, "onAdClicked");
                        if(listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void a(AcbError aeError) {

                    }

                    @Override
                    public void b() {
                        e.b(TAG, "onAdClosed");
                        // Clearing loadedAd on close makes isExpired true, so AdManager loads
                        // again before the next show.
                        if (loadedAd != null) {
                            loadedAd.O_();
                            loadedAd = null;
                        }
                        if(listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void c() {
                        e.b(TAG, "onAdDisplay");
                        // AppUtils.logAdDisplay runs only when a listener is set.
                        if(listener != null) {
                            listener.onAdDisplay();

                            AppUtils.logAdDisplay();
                        }
                    }
                });

                e.b(TAG, "load Reward Ad completed!");
            }

            @Override
            public void a(AcbRewardedVideoAdLoader request, AcbError aeError) {
                e.b(TAG, "onAdFinished: load Finish ");
                if (aeError != null) {
                    e.b(TAG, "error : msg = " + aeError.b() + "   code = " + aeError.a());
                }
                // The loader is released before the callback, and success is simply loadedAd !=
                // null at that moment.
                release();
                if (callback != null) {
                    callback.onLoadFinished(loadedAd != null);
                }
            }
        });

        // Runs on every load, as soon as the request is made and before any result.
        AppConfig.logTigerShouldDisplay();
    }

    public int getCount() {
        return AcbRewardedVideoAdManager.c("Tiger");
    }

    public void show() {
        // Does nothing when no ad is held.
        if (loadedAd != null) {
            loadedAd.b("Tiger");
            loadedAd.c("Tiger");
        }
    }

    /**
     * True when no ad is held, or when the held ad's a() returns true.
     */
    public boolean isExpired() {
        return loadedAd == null || loadedAd.a();
    }

    public void reset() {
        release();
        if (loadedAd != null) {
            loadedAd.O_();
            loadedAd = null;
        }

        // A fresh preload follows only when AppUtils.isLastPurchasePrediction() is true.
        if (AppUtils.isLastPurchasePrediction())
            preload();
    }

    private void release() {
        if (request != null) {
            request.c();
            request = null;
        }
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public interface RewardListener{

        void onAdDisplay();


        void onRewarded();


        void onAdClosed();


        void onAdClicked();
    }

    public interface LoadListener {
        void onLoadFinished(boolean success);
    }

}
