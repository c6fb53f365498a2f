/*
 * Maps internal product ids to ProductInfo objects whose quantity and asset values fill the
 * product fields of purchase requests. getProductInfo sorts ids into three groups: rewards, which
 * add a gemstone amount; spends, which subtract one; and the four p-prefixed ids, which have fixed
 * values. getPayProductInfo gives zero-quantity variants. Reward and spend quantities come from
 * GemstoneManager through a per-id type number. Asset values read the live gemstone count on every
 * call.
 */
package com.nortara.tarotcard.api.iap;

import com.nortara.tarotcard.gemstone.GemstoneManager;

public final class ProductCatalog {

    public static ProductInfo getProductInfo(String productId) {
        // Switching on a null String throws NullPointerException, so callers must pass an id. Both
        // "none" and any unlisted id give null, which leaves out the product fields.
        switch (productId) {
            case "none":
                return null;
            case "first_reward":
            case "daily_reward":
            case "reward_video":
            case "i099":
            case "i499":
            case "will_churn_reward":
            case "will_churn_reward_video":
            case "collect_start":
            case "collect_complete":
                // The anonymous subclass captures productId, so getRewardTypeId can later look up
                // that id's gemstone amount.
                return new RewardProduct() {
                    @Override
                    public String getProductId() {
                        return productId;
                    }
                };
            case "ads_remove":
            case "yesno_question":
            case "spread_unlock":
                return new SpendProduct() {
                    @Override
                    public String getProductId() {
                        return productId;
                    }
                };
            case "p3m999":
            case "p3y1999":
            case "p0m699":
            case "p0y1999":
                // These ids report a fixed quantity of 1 and assets going from 0 to 1, whatever
                // the gemstone count is.
                return new ProductInfo() {
                    @Override
                    public String getProductId() {
                        return productId;
                    }

                    @Override
                    public int getQuantity() {
                        return 1;
                    }

                    @Override
                    public int getPreviousAsset() {
                        return 0;
                    }

                    @Override
                    public int getCurrentAsset() {
                        return 1;
                    }
                };
        }

        return null;
    }

    public static ProductInfo getPayProductInfo(String productId) {
        switch (productId) {
            case "none":
                return null;
            case "i099":
            case "i499":
                // A quantity of 0 makes the current asset equal the previous one; for example, a
                // count of 40 is reported as 40 before and after.
                return new BaseProduct() {
                    @Override
                    public String getProductId() {
                        return productId;
                    }

                    @Override
                    public int getQuantity() {
                        return 0;
                    }
                };
            case "p3m999":
            case "p3y1999":
            case "p0m699":
            case "p0y1999":
                return new ProductInfo() {
                    @Override
                    public String getProductId() {
                        return productId;
                    }

                    @Override
                    public int getQuantity() {
                        return 0;
                    }

                    @Override
                    public int getPreviousAsset() {
                        return 0;
                    }

                    @Override
                    public int getCurrentAsset() {
                        return 0;
                    }
                };
        }

        return null;
    }

    /**
     * Ids missing here return -1, which both quantity methods turn into an amount of 0 without
     * querying GemstoneManager.
     */
    private static int getRewardTypeId(String productId) {
        switch (productId) {
            case "first_reward":
                return 0;
            case "daily_reward":
                return 1;
            case "reward_video":
                return 3;
            case "i099":
                return 4;
            case "i499":
                return 5;
            case "spread_unlock":
                return 6;
            case "yesno_question":
                return 7;
            case "ads_remove":
                return 8;
            case "will_churn_reward":
                return 10;
            case "will_churn_reward_video":
                return 11;
            case "collect_start":
                return 13;
            case "collect_complete":
                return 14;
            default:
                return -1;
        }
    }

    /**
     * The current asset is previous plus quantity, and each call reads the gemstone count afresh.
     * With 40 gems and a quantity of 5, this reports 40 and then 45.
     */
    private abstract static class BaseProduct implements ProductInfo {
        @Override
        public int getPreviousAsset() {
            return GemstoneManager.getGemstoneCount();
        }

        @Override
        public int getCurrentAsset() {
            return getPreviousAsset() + getQuantity();
        }
    }

    private abstract static class RewardProduct extends BaseProduct {
        @Override
        public int getQuantity() {
            int id = getRewardTypeId(getProductId());
            if (id >= 0) {
                return GemstoneManager.getAmount(id);
            } else {
                return 0;
            }
        }
    }

    /**
     * Spends negate the configured amount. For example, "ads_remove" maps to 8, and an amount of
     * 30 with 40 gems reports a quantity of -30, a previous asset of 40 and a current asset of 10.
     */
    private abstract static class SpendProduct extends BaseProduct {
        @Override
        public int getQuantity() {
            int id = getRewardTypeId(getProductId());
            if (id >= 0) {
                int value = GemstoneManager.getAmount(id);
                return -value;
            } else {
                return 0;
            }
        }
    }
}
