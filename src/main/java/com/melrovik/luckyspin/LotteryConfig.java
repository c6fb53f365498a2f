package com.melrovik.luckyspin;

/**
 * Chances of each spin outcome; the five values add up to 1. The luck share is split evenly over
 * the four good-luck slots.
 */
public class LotteryConfig {

    private static final LotteryConfig INSTANCE = new LotteryConfig();

    public float careerProbability = 0.2f;
    public float moneyProbability = 0.2f;
    public float healthProbability = 0.2f;
    public float loveProbability = 0.2f;
    public float luckyProbability = 0.2f;

    public static LotteryConfig getInstance() {
        return INSTANCE;
    }
}
