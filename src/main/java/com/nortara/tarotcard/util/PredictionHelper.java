package com.nortara.tarotcard.util;

import android.text.TextUtils;

import com.nortara.tarotcard.api.PredictionQuery;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.ihs.commons.f.i;

/**
 * Asks the server whether a free user is likely to buy. A yes refills the prediction offer
 * quota (SubscriptionManager.tryShowPrediction shows the offer at most once a day from it).
 * "subscription" asks for users who are worth a first offer: engaged, newly attributed or just
 * lapsed subscribers, whose unset quota gets set; "session" only refills a quota already set.
 */
public class PredictionHelper {

    private static final String PREF_KEY_PREDICTION_DATE = "pref_key_prediction_date";

    /**
     * At most one session prediction a day; force (first session, upgrade) asks at once.
     */
    public static void update(boolean force) {
        if (force || !TextUtils.equals(i.a().a(PREF_KEY_PREDICTION_DATE, ""), DateUtils2.getTodayDate())) {
            requestPrediction(false);
        }
    }

    /**
     * Once a day for users past 20 launches.
     */
    public static void onDailySession() {
        requestPrediction(true);
    }

    /**
     * A new free user whose install source just arrived.
     */
    public static void refresh() {
        requestPrediction(true);
    }

    public static void requestPrediction(final boolean isForSubs) {
        if (SubscriptionManager.isSubscribed()) {
            return;
        }
        new PredictionQuery(isForSubs ? "subscription" : "session", new PredictionQuery.PredictionCallback() {
            @Override
            public void onResult(boolean succeed, int prediction) {
                if (!succeed) {
                    return;
                }
                i.a().c(PREF_KEY_PREDICTION_DATE, DateUtils2.getTodayDate());
                if (prediction > 0) {
                    SubscriptionManager.resetPredictionQuota(isForSubs);
                }
            }
        }).execute();
    }
}
