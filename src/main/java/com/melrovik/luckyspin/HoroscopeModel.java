/*
 * Keeps per-day horoscope lottery state in one preferences file: four category ratings (career,
 * health, money, love), the day they were last refreshed, and how often the guide has been shown.
 * drawResult picks a result from the configured probabilities and raises the matching rating by
 * one. The rating getters read the stored value and, while it is still unset (-1), copy it from
 * ratingStore through the public setters. Each of the four public setters first runs
 * refreshRatings, so a new day's first write wipes all four ratings and they start again from
 * ratingStore or from scratch.
 */
package com.melrovik.luckyspin;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Random;

public class HoroscopeModel {

    private final String tag = "HoroscopeModel";

    /**
     * Shared wrapper for the horoscope preferences file; every key below is stored there.
     */
    private PreferencesCache prefs;
    /**
     * May be null; every use in this class checks for that first.
     */
    private net.vallara.api.HoroscopeData ratingStore;

    private static String recordPlayTimesTimeKey = "pref_horoscope_lottery_record_play_times_time";
    private static String playTimesKey = "pref_horoscope_lottery_play_times";
    private static String ratingsRefreshTimeKey = "pref_horoscope_lottery_ratings_refresh_time";
    /**
     * Each rating is stored under this prefix followed by the lower-case category name, such as
     * "career".
     */
    private static String ratingsPrefixKey = "pref_horoscope_lottery_ratings_prefix";
    private static String guideViewShowTimesKey = "pref_horoscope_lottery_guide_view_show_times";

    HoroscopeModel() {
        prefs = PreferencesCache.getInstance(LuckySpin.horoscopePrefsName);
    }

    boolean isExpired() {
        // Without a ratingStore, the stored ratings count as today's once they were refreshed today.
        return ratingStore == null ? !isRatingsExpired() : !DateUtils.isToday(ratingStore.getDate().getTime());
    }

    LotteryResult drawResult() {
        // The probabilities are fractions of one, compared cumulatively against a roll in 0..99.
        LotteryConfig config = LotteryConfig.getInstance();
        float probabilityCareer = config.careerProbability;
        float probabilityMoney = config.moneyProbability;
        float probabilityHealth = config.healthProbability;
        float probabilityLove = config.loveProbability;
        float probabilityLuck = config.luckyProbability;

        LotteryResult lotteryResult;
        // Each branch tests the roll against a running total scaled to percent, in the order
        // career, health, money, love, then four equal quarters of the luck share. With 0.2 for
        // all five: 0-19 career, 20-39 health, 40-59 money, 60-79 love, 80-84, 85-89 and 90-94
        // luck 1 to 3, and 95-99 fall to GOOD_LUCK_4, which also takes any roll above the summed
        // probabilities.
        int random = new Random().nextInt(100);
        if (random < probabilityCareer * 100) {
            lotteryResult = LotteryResult.CAREER;
        } else if (random < 100 * (probabilityCareer + probabilityHealth)) {
            lotteryResult = LotteryResult.HEALTH;
        } else if (random < 100 * (probabilityCareer + probabilityHealth + probabilityMoney)) {
            lotteryResult = LotteryResult.MONEY;
        } else if (random < 100 * (probabilityCareer + probabilityHealth + probabilityMoney + probabilityLove)) {
            lotteryResult = LotteryResult.LOVE;
        } else if (random < 100 * (probabilityCareer + probabilityHealth + probabilityMoney + probabilityLove + probabilityLuck / 4)) {
            lotteryResult = LotteryResult.GOOD_LUCK_1;
        } else if (random < 100 * (probabilityCareer + probabilityHealth + probabilityMoney + probabilityLove + probabilityLuck * 2 / 4)) {
            lotteryResult = LotteryResult.GOOD_LUCK_2;
        } else if (random < 100 * (probabilityCareer + probabilityHealth + probabilityMoney + probabilityLove + probabilityLuck * 3 / 4)) {
            lotteryResult = LotteryResult.GOOD_LUCK_3;
        } else {
            lotteryResult = LotteryResult.GOOD_LUCK_4;
        }
        // Only the four category results change a rating; a luck result passes through
        // increaseRating without effect.
        increaseRating(lotteryResult);
        return lotteryResult;
    }

    /**
     * The getters called here can write ratingStore values into preferences, since each one copies
     * a missing value.
     */
    boolean isAllRatingsMax() {
        // A category counts as maxed if either the stored rating or the ratingStore value is 5.
        return !isExpired() &&
                (getCareerRating() == 5 || ratingStore != null && ratingStore.getCareerRatings() == 5) &&
                (getHealthRating() == 5 || ratingStore != null && ratingStore.getHealthRatings() == 5) &&
                (getMoneyRating() == 5 || ratingStore != null && ratingStore.getMoneyRatings() == 5) &&
                (getLoveRating() == 5 || ratingStore != null && ratingStore.getLoveRatings() == 5);
    }

    int getCareerRating() {
        // A result of -1 means nothing is stored yet. If ratingStore exists, its value is copied
        // in through setCareerRating, so later reads come from preferences. Without ratingStore,
        // -1 is returned.
        int ratings = getRating("career");
        if (ratings == -1 && ratingStore != null) {
            ratings = ratingStore.getCareerRatings();
            setCareerRating(ratings);
        }
        return ratings;
    }

    void setCareerRating(int ratings) {
        // The refresh must run before the write: on a new day it resets all four keys, so running
        // it afterwards would wipe the value just stored.
        refreshRatings();
        setRating("career", ratings);
    }

    int getHealthRating() {
        // Same fallback as getCareerRating, for the health key.
        int ratings = getRating("health");
        if (ratings == -1 && ratingStore != null) {
            ratings = ratingStore.getHealthRatings();
            setHealthRating(ratings);
        }
        return ratings;
    }

    void setHealthRating(int ratings) {
        refreshRatings();
        setRating("health", ratings);
    }

    int getLoveRating() {
        int ratings = getRating("love");
        if (ratings == -1 && ratingStore != null) {
            ratings = ratingStore.getLoveRatings();
            setLoveRating(ratings);
        }
        return ratings;
    }

    void setLoveRating(int ratings) {
        refreshRatings();
        setRating("love", ratings);
    }

    int getMoneyRating() {
        int ratings = getRating("money");
        if (ratings == -1 && ratingStore != null) {
            ratings = ratingStore.getMoneyRatings();
            setMoneyRating(ratings);
        }
        return ratings;
    }

    void setMoneyRating(int ratings) {
        refreshRatings();
        setRating("money", ratings);
    }

    void incrementGuideViewCount() {
        int count = getGuideViewCount();
        // Stores the count plus one; the first call writes 1.
        prefs.putInt(guideViewShowTimesKey, ++count);
    }

    boolean shouldShowGuide() {
        // True for counts 0, 1 and 2; after incrementGuideViewCount has run three times, it stays
        // false.
        return getGuideViewCount() < 3;
    }

    private int getGuideViewCount() {
        return prefs.getInt(guideViewShowTimesKey, 0);
    }


    private void increaseRating(LotteryResult lotteryResult) {
        // Only career, health, love and money map to a key; for any other result, ratingKey stays
        // null and nothing is written.
        String ratingKey = null;
        switch (lotteryResult) {
            case CAREER:
                ratingKey = "career";
                break;
            case HEALTH:
                ratingKey = "health";
                break;
            case LOVE:
                ratingKey = "love";
                break;
            case MONEY:
                ratingKey = "money";
                break;
        }
        if (!TextUtils.isEmpty(ratingKey)) {
            // An unset rating is -1, so the first increment stores 0. Values stop at 5; at 5 the
            // call is only logged. This writes through setRating directly, so it does not trigger
            // the daily reset in refreshRatings.
            int ratings = getRating(ratingKey);
            if (ratings < 5) {
                ratings = ratings + 1;
                setRating(ratingKey, ratings);
            } else {
                com.ihs.commons.f.e.b(tag, "increaseHoroscopeLottery：" + ratingKey + " ratings is 5");
            }
        }
    }

    private int getRating(String ratingKey) {
        // The default of -1 marks a category with no rating yet.
        return prefs.getInt(ratingsPrefixKey + ratingKey, -1);
    }

    private void setRating(String ratingKey, int rating) {
        prefs.putInt(ratingsPrefixKey + ratingKey, rating);
    }

    // Clears the stored ratings once per day, before the first write of that day
    private void refreshRatings() {
        // isRatingsExpired is true when the last refresh was today, so every write after the first
        // one of the day returns here.
        if (isRatingsExpired()) {
            return;
        }
        resetRatings();
        // Recording now makes isRatingsExpired true for the rest of the day. A fresh file holds
        // time 0, so the first write resets.
        prefs.putLong(ratingsRefreshTimeKey, currentTime());
    }

    private void resetRatings() {
        // All four keys go back to -1 in one batch, marking them unset so the getters fall back to
        // ratingStore again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ratingsPrefixKey + "career", -1);
        editor.putInt(ratingsPrefixKey + "health", -1);
        editor.putInt(ratingsPrefixKey + "money", -1);
        editor.putInt(ratingsPrefixKey + "love", -1);
        editor.apply();
    }

    private long getRatingsRefreshTime() {
        return prefs.getLong(ratingsRefreshTimeKey, 0L);
    }

    private boolean isRatingsExpired() {
        // True when the stored refresh time and now fall on the same day according to TimeUtils; a
        // stored 0 counts as a different day.
        return TimeUtils.isSameDay(getRatingsRefreshTime(), currentTime());
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }
}
