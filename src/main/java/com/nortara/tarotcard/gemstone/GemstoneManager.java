/*
 * Entry point for the gemstone currency. It maps numeric type codes to amounts, credits rewards
 * and debits unlock prices on the balance held by GemstoneCounter, and opens GemstoneActivity with
 * a start source and a type. For users who are not subscribed, rewards and unlocks also send a
 * RewardRequest or ConsumeRequest chosen by type. Callers that want the outcome pass a
 * RewardCallback, which travels inside the intent as a Binder. Subscribers count as having ads
 * removed and can have their balance raised to 9999.
 */
package com.nortara.tarotcard.gemstone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.nortara.tarotcard.ads.AdsRemovalHandler;
import com.nortara.tarotcard.api.iap.ConsumeRequest;
import com.nortara.tarotcard.api.iap.RewardRequest;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.ihs.commons.f.i;

public class GemstoneManager {

    public interface RewardCallback {
        void onResult(boolean hasReward);
    }

    /**
     * Start source and type go into the intent as int extras. A callback cannot go into a Bundle
     * directly, so it is wrapped in a GemstoneFinishListener.Stub whose onFinish forwards to it. A
     * null callback adds no binder extra. FLAG_ACTIVITY_NEW_TASK lets the launch work from a
     * context that is not an activity.
     */
    private static void launchActivity(Context context, int startSource, int type, RewardCallback callback) {
        Bundle extras = new Bundle();

        extras.putInt("intent_key_start_source", startSource);
        extras.putInt("intent_key_type", type);

        if (callback != null) {
            IBinder binder = new GemstoneFinishListener.Stub() {
                @Override
                public void onFinish(boolean hasReward) {
                    callback.onResult(hasReward);
                }
            };
            extras.putBinder("intent_key_binder", binder);
        }

        Intent intent = new Intent(context, GemstoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        ActivityLauncher.launch(context, intent);
    }


    /**
     * Launches with type -1, which lies outside every code getAmount knows.
     */
    private static void launchGemstone(Context context, int startSource, RewardCallback callback) {
        launchActivity(context, startSource, -1, callback);
    }

    /**
     * Codes 0–5 and 9–14 are amounts granted and 6–8 are prices checked by tryUnlock. Any other
     * code, such as -1, yields 0. Example: code 9 gives 100 + 200 = 300.
     */
    public static int getAmount(int type) {
        switch (type) {
            case 0:
                return GemstoneAmounts.getFirstRewardAmount();
            case 1:
                return GemstoneAmounts.getDailyRewardAmount();
            case 2:
                return GemstoneAmounts.getVideoRewardAmount();
            case 3:
                return GemstoneAmounts.getSecondVideoRewardAmount();
            case 4:
                return GemstoneAmounts.getLargeRewardAmount();
            case 5:
                return GemstoneAmounts.getHugeRewardAmount();
            case 6:
                return GemstoneAmounts.getSpreadUnlockPrice();
            case 7:
                return GemstoneAmounts.getYesNoUnlockPrice();
            case 8:
                return GemstoneAmounts.getRemoveAdsPrice();
            case 9:
                return GemstoneAmounts.getDailyVideoAmount();
            case 10:
                return GemstoneAmounts.getWillChurnRewardAmount();
            case 11:
                return GemstoneAmounts.getWillChurnVideoRewardAmount();
            case 12:
                return GemstoneAmounts.getWillChurnDoubleRewardAmount();
            case 13:
                return GemstoneAmounts.getCollectStartAmount();
            case 14:
                return GemstoneAmounts.getCollectCompleteAmount();
            default:
                return 0;
        }
    }

    public static int getGemstoneCount() {
        return GemstoneCounter.getGemstoneCount();
    }

    /**
     * The request is sent only for unsubscribed users, and only for codes that have a case below;
     * codes 4, 5, 9 and 12 send nothing. The balance is credited for every code regardless of
     * subscription. Example: type 9 adds 300, and an unknown code adds 0.
     */
    public static void claimReward(int type) {
        if (!SubscriptionManager.isSubscribed()) {
            switch (type) {
                case 0: {
                    new RewardRequest("first_reward", "first_reward", "newcomer reward").send();
                    break;
                }
                case 1: {
                    new RewardRequest("daily_reward", "daily_reward", "daily tarot complete reward").send();
                    break;
                }
                case 2:
                case 3: {
                    new RewardRequest("reward_video", "reward_video", "reward video").send();
                    break;
                }
                case 10: {
                    new RewardRequest("will_churn_reward", "will_churn_reward", "will churn user reward").send();
                    break;
                }
                case 11: {
                    new RewardRequest("will_churn_reward_video", "will_churn_reward_video",
                            "will churn video double reward").send();
                    break;
                }
                case 13: {
                    new RewardRequest("collect_start", "collect_open", "first get started into collection").send();
                    break;
                }
                case 14: {
                    new RewardRequest("collect_complete", "collect_complete",
                            "complete with 22 cards collection").send();
                    break;
                }
                default:
                    break;
            }
        }
        int amount = getAmount(type);
        GemstoneCounter.addGemstones(amount);
    }

    /**
     * Succeeds only when the balance covers the price. The price is then debited, for subscribers
     * too; they only skip the ConsumeRequest. Example: 250 gems and type 7 (price 160) returns
     * true and leaves 90, while 100 gems returns false and changes nothing.
     */
    public static boolean tryUnlock(int type) {
        boolean result = false;
        int gemsCount = getGemstoneCount();
        int required = getAmount(type);
        if (gemsCount >= required) {
            if (!SubscriptionManager.isSubscribed()) {
                switch (type) {
                    case 6:
                        new ConsumeRequest("spread_unlock").send();
                        break;
                    case 7:
                        new ConsumeRequest("yesno_question").send();
                        break;
                    case 8:
                        new ConsumeRequest("ads_remove").send();
                        break;
                    default:
                        break;
                }
            }
            result = true;
            GemstoneCounter.spendGemstones(required);
        }
        return result;
    }

    public static void openGemstone(Context context, int type, RewardCallback callback) {
        // Source 1 marks a general open; the type goes into the intent unchanged.
        launchActivity(context, 1, type, callback);
    }

    public static void openGemstoneFromAd(Context context, int type, RewardCallback callback) {
        // Source 2 marks an open that comes from an ad.
        launchActivity(context, 2, type, callback);
    }

    /**
     * Opens with source 0 and no callback, and only once TodayTarotStore reports today's reading
     * complete.
     */
    public static void openDailyGemstone(Context context) {
        if (TodayTarotStore.isTodayCompleted()) {
            launchGemstone(context, 0, null);
        }
    }

    public static void openGemstoneOnStart(Context context) {
        // Opens with source 5 only if the recall notification was received and its dialog has not
        // yet been shown.
        if (!AppUtils.isRecallDialogDisplayed() && AppUtils.isRecallNotificationReceived()) {
            launchGemstone(context, 5, null);
        }
    }

    /**
     * The activity opens only when gems are short. Otherwise the callback is told true at once.
     * Nothing is debited here; tryUnlock does that.
     */
    public static void openSpreadGemstone(Context context, RewardCallback callback) {
        if (getMissingGemstones(6) > 0) {
            launchGemstone(context, 3, callback);
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    public static void openYesNoGemstone(Context context, RewardCallback callback) {
        if (getMissingGemstones(7) > 0) {
            launchGemstone(context, 4, callback);
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Returns how many rewards of getAmount(3), 200 gems each, are still needed, rounded up.
     * Example: price 210 and balance 50 give 160 / 200 = 0.8, which ceil turns into 1. A balance
     * at or above the price gives 0 or a negative number, which is why callers test for > 0.
     */
    public static int getMissingGemstones(int unlockType) {
        int gemsCount = getGemstoneCount();
        int required = getAmount(unlockType);
        return (int) Math.ceil((required - gemsCount) * 1.0 / getAmount(3));
    }

    /**
     * True if the removal flag has been set or the user is subscribed; nothing in this class
     * writes false to the flag.
     */
    public static boolean isAdsRemoved() {
        return i.a().a("gemstone_remove_ads", false)
                || SubscriptionManager.isSubscribed();
    }

    /**
     * The flag is written first, so placements refreshed afterwards can see it.
     */
    public static void removeAds() {
        i.a().c("gemstone_remove_ads", true);
        AdsRemovalHandler.refreshPlacements();
    }

    public static boolean isAlreadyPurchased() {
        return i.a().a("already_purchased", false);
    }

    public static void markPurchased() {
        i.a().c("already_purchased", true);
    }

    /**
     * Applies only to subscribers and only ever raises the balance. A balance of 9999 or more is
     * left as it is, so rewards claimed above that level are kept.
     */
    public static void maxOutGemstones() {
        if (SubscriptionManager.isSubscribed()) {
            if (GemstoneCounter.getGemstoneCount() < 9999) {
                GemstoneCounter.setGemstones(9999);
            }
        }
    }
}
