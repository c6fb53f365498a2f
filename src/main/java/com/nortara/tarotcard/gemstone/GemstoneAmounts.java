/*
 * Fixed gemstone amounts, both rewards granted and prices charged, which GemstoneManager.getAmount
 * looks up by numeric type code. Every value is a constant except the first reward, which
 * AppConfig supplies at call time. Two amounts are sums of others: daily plus video gives 100 +
 * 200 = 300, and the churn pair gives 500 + 500 = 1000. Changing one part therefore changes the
 * combined amount as well.
 */
package com.nortara.tarotcard.gemstone;

import com.nortara.tarotcard.feedback.AppConfig;

class GemstoneAmounts {

    public static int getDailyRewardAmount() {
        return 100;
    }

    public static int getVideoRewardAmount() {
        return 200;
    }

    public static int getSecondVideoRewardAmount() {
        return 200;
    }

    public static int getFirstRewardAmount() {
        return AppConfig.getGemsRewardedAmount();
    }

    public static int getDailyVideoAmount(){
        return getDailyRewardAmount()+getVideoRewardAmount();
    }

    public static int getLargeRewardAmount() {
        return 2000;
    }

    public static int getHugeRewardAmount() {
        return 20000;
    }

    public static int getSpreadUnlockPrice() {
        return 210;
    }

    public static int getYesNoUnlockPrice() {
        return 160;
    }

    public static int getRemoveAdsPrice() {
        return 9999;
    }

    public static int getWillChurnRewardAmount() {
        return 500;
    }

    public static int getWillChurnVideoRewardAmount() {
        return 500;
    }

    public static int getWillChurnDoubleRewardAmount(){
        return getWillChurnRewardAmount() + getWillChurnVideoRewardAmount();
    }

    public static int getCollectStartAmount() {
        return 500;
    }

    public static int getCollectCompleteAmount() {
        return 10000;
    }
}
