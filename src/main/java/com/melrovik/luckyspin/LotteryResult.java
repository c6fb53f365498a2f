package com.melrovik.luckyspin;

/**
 * Outcome of one spin: a star for one of the four categories, or one of four good-luck slots.
 */
public enum LotteryResult {
    CAREER, HEALTH, MONEY, LOVE, GOOD_LUCK_1, GOOD_LUCK_2, GOOD_LUCK_3, GOOD_LUCK_4
}
