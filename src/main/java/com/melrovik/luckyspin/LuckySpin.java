/*
 * Static entry point for the spin feature. start records the caller's source and opens
 * LuckySpinActivity. The rating accessors forward to the RatingStore singleton, either per
 * category or through a capitalized key name. Preference file names are derived from the app's
 * package name once, when the class loads.
 */
package com.melrovik.luckyspin;

import android.content.Context;
import android.content.Intent;

public class LuckySpin {

    /**
     * This default stays until start overwrites it with the caller's source.
     */
    public static String source = "Cetus";
    public static String rewardTag = "Reward";
    public static String positionKey = "position";
    private static int maxRating = 100;
    private static SpinCallback callback;
    private static final String packageName = com.ihs.app.framework.b_2.b().getPackageName();
    public static final String prefsName = packageName + ".common.prefs";
    public static final String horoscopePrefsName = packageName + "_horoscope";

    public static void start(Context context, String source) {
        LuckySpin.source = source;
        Intent intent = new Intent(context, LuckySpinActivity.class);
        intent.putExtra("intent_source", 1);
        context.startActivity(intent);
    }

    public static int getCareerRating() {
        return RatingStore.getInstance().getCareerRating();
    }

    public static int getHealthRating() {
        return RatingStore.getInstance().getHealthRating();
    }

    public static int getLoveRating() {
        return RatingStore.getInstance().getLoveRating();
    }

    public static int getMoneyRating() {
        return RatingStore.getInstance().getMoneyRating();
    }

    public static void setLoveRating(int rating) {
        RatingStore.getInstance().setLoveRating(rating);
    }

    public static void setCareerRating(int rating) {
        RatingStore.getInstance().setCareerRating(rating);
    }

    public static void setMoneyRating(int rating) {
        RatingStore.getInstance().setMoneyRating(rating);
    }

    public static void setHealthRating(int rating) {
        RatingStore.getInstance().setHealthRating(rating);
    }

    public static void setRating(String key, int rating) {
        // Keys are case-sensitive: "Career", "Health", "Money" and "Love". Any other key is
        // ignored, and a null key throws NullPointerException in the string switch.
        switch (key) {
            case "Career":
                setCareerRating(rating);
                break;
            case "Health":
                setHealthRating(rating);
                break;
            case "Money":
                setMoneyRating(rating);
                break;
            case "Love":
                setLoveRating(rating);
                break;
        }
    }

    /**
     * The rating argument is the fallback, returned unchanged when key matches none of the four
     * names. For example, getRating("career", 0) returns 0, because the match is case-sensitive.
     */
    public static int getRating(String key, int rating) {
        switch (key) {
            case "Career":
                rating = getCareerRating();
                break;
            case "Health":
                rating = getHealthRating();
                break;
            case "Money":
                rating = getMoneyRating();
                break;
            case "Love":
                rating = getLoveRating();
                break;
        }
        return rating;
    }

    public static int getAverageRating() {
        // Sums the four ratings, divides by 4 and rounds half up: 3+4+4+4 = 15 gives 3.75 and
        // returns 4, while 2+2+3+3 = 10 gives 2.5 and returns 3.
        double total = (double) (getLoveRating() + getMoneyRating() + getCareerRating() + getHealthRating());
        return (int) Math.round(total / 4);
    }


    public static SpinCallback getCallback() {
        return callback;
    }

    /**
     * Held in a static field, so it stays until it is replaced; passing null clears it.
     */
    public static void setCallback(SpinCallback callback) {
        LuckySpin.callback = callback;
    }
}
