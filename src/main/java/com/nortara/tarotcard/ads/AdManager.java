/*
 * Runs one rewarded-video attempt per show call on top of a single RewardAd. show installs a
 * RewardListener, then either plays a ready ad at once or loads one under an 8000 ms timeout. If
 * the load fails or the timeout fires first, LocalVideoPlayActivity is launched instead. The
 * rewarded flag set from the ad's callbacks goes to the caller's AdListener2 when the ad closes,
 * and notifyLoaded and notifyFinished reach whichever listener the last show stored.
 */
package com.nortara.tarotcard.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.nortara.tarotcard.gemstone.LocalVideoPlayActivity;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.ihs.commons.f.e;

public class AdManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdManager instance = null;

    private AdListener2 listener;
    private RewardAd rewardAd;
    private boolean rewarded = false;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * first calls getInstance.
     */
    private Handler handler = new Handler();
    /**
     * Set by the timeout runnable; once true, a late load result is ignored.
     */
    private boolean timedOut;

    public interface AdListener2 {
        void onDisplayed();

        void onFinished(boolean rewarded);

        void onClicked();

        void onLoaded(boolean success);
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null)
                    instance = new AdManager();
            }
        }
        return instance;
    }

    private AdManager() {
        rewardAd = new RewardAd();
    }

    public void preload() {
        rewardAd.preload();
    }


    public void show(final Context context, final AdListener2 callback) {
        // Kept for notifyLoaded and notifyFinished; each show replaces the listener of the one
        // before.
        this.listener = callback;
        rewarded = false;
        timedOut = false;

        // The RewardListener is replaced on every call, so only the latest callback hears display,
        // reward, close and click.
        rewardAd.setListener(new RewardAd.RewardListener() {
            public void onAdDisplay() {
                e.b("RewardVideoManager", "onAdDisplay: ");
                onDisplayed(callback);
            }

            public void onRewarded() {
                e.b("RewardVideoManager", "onRewarded: ");
                rewarded = true;
            }

            public void onAdClosed() {
                e.b("RewardVideoManager", "onAdClosed: ");
                onClosed(rewardAd, callback);
            }

            public void onAdClicked() {
                e.b("RewardVideoManager", "onAdClicked");
                onClicked(callback);
            }
        });
        // Only an absent or expired ad needs a load; a ready ad is played directly with no
        // timeout.
        if (rewardAd.isExpired()) {
            if(rewardAd.getCount()<1) {
                com.ihs.app.a.a_2.a("ads_need_loading");
            }
            rewardAd.load(new RewardAd.LoadListener() {
                public void onLoadFinished(boolean success) {
                    e.b("RewardVideoManager", "onAdFinished, Load : " + success);
                    if(!timedOut) {
                        handler.removeCallbacksAndMessages(null);
                        onLoadResult(success, rewardAd, context);
                    }
                }
            });

            // Example: if the load finishes at 3000 ms, removeCallbacksAndMessages cancels this
            // runnable and the ad shows. If it finishes at 9000 ms, this ran at 8000 ms and opened
            // the fallback activity, and the ad stays held by RewardAd for the next show.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timedOut = true;
                    ActivityLauncher.launch(context, new Intent(context, LocalVideoPlayActivity.class));
                    com.ihs.app.a.a_2.a("ad_load_exceed");
                }
            }, 8000);

        } else {
            rewardAd.show();
        }
    }

    private void onLoadResult(boolean success, RewardAd rewardAd, Context context) {
        if (success) {
            rewardAd.show();
        } else {
            if(rewardAd != null) {
                rewardAd.reset();
            }
            com.ihs.app.a.a_2.a("ad_load_error");
            ActivityLauncher.launch(context, new Intent(context, LocalVideoPlayActivity.class));
        }
    }

    private void onDisplayed(AdListener2 callback) {
        // Clearing here means only a reward that arrives after display reaches onFinished.
        rewarded = false;
        if (callback != null)
            callback.onDisplayed();
    }

    private void onClosed(RewardAd rewardAd, AdListener2 callback) {
        if (callback != null) {
            callback.onFinished(rewarded);
            logVideoComplete(rewarded);
        }

        // Runs whether or not a callback exists, so every close frees the ad and may start a
        // preload.
        if (rewardAd != null)
            rewardAd.reset();
    }

    private void onClicked(AdListener2 callback) {
        if (callback != null)
            callback.onClicked();
    }


    public void notifyLoaded(boolean loaded) {
        if (listener != null)
            listener.onLoaded(loaded);
    }

    public void notifyFinished(boolean rewarded) {
        if (listener != null) {
            listener.onFinished(rewarded);
            logVideoComplete(rewarded);
        }
    }

    /**
     * Only a rewarded completion is passed on; false passes nothing.
     */
    private void logVideoComplete(boolean rewarded) {
        if (rewarded) {
            com.ihs.app.a.a_2.a("ad_video_complete");
            com.melrovik.fcmbehavior.BehaviorLog.a("ad_video_complete");
        }
    }
}
