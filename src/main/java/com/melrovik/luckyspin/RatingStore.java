/*
 * Holds a single HoroscopeModel, created lazily under a lock. Rating reads, writes and result
 * draws are passed straight to that model.
 */
package com.melrovik.luckyspin;

/**
 * The one HoroscopeModel of the process, for LuckySpin and LuckySpinView.
 */
public class RatingStore {

    private static RatingStore instance;

    /**
     * This field is package-private, so LuckySpinActivity reads the guide count from the same
     * model that the ratings live in.
     */
    final HoroscopeModel model = new HoroscopeModel();

    /**
     * The method is synchronized, so two threads calling it first at the same moment can't build
     * two stores with separate models.
     */
    public static synchronized RatingStore getInstance() {
        if (instance == null) {
            instance = new RatingStore();
        }
        return instance;
    }

    public int getLoveRating() {
        return model.getLoveRating();
    }

    public int getCareerRating() {
        return model.getCareerRating();
    }

    public int getMoneyRating() {
        return model.getMoneyRating();
    }

    public int getHealthRating() {
        return model.getHealthRating();
    }

    public void setLoveRating(int rating) {
        model.setLoveRating(rating);
    }

    public void setCareerRating(int rating) {
        model.setCareerRating(rating);
    }

    public void setMoneyRating(int rating) {
        model.setMoneyRating(rating);
    }

    public void setHealthRating(int rating) {
        model.setHealthRating(rating);
    }

    public boolean isAllFull() {
        return model.isAllRatingsMax();
    }

    /**
     * Draws the next spin result and raises the won category's rating.
     */
    public LotteryResult nextResult() {
        return model.drawResult();
    }
}
