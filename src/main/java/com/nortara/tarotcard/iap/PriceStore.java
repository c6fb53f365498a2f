/*
 * Keeps a price string for each of the four priced subscription products. It passes the price to
 * i.a().c under a fixed key per product and reads it back through i.a().a with a fallback the
 * caller gives. The nested enum lists each product with its short name, store product id, plain
 * decimal default price and key, and NONE marks having no subscription.
 */
package com.nortara.tarotcard.iap;

import com.ihs.commons.f.i;

@SuppressWarnings("SpellCheckingInspection")
public class PriceStore {
    /**
     * Only the four priced products reach a call; NONE falls to default and the given price is
     * dropped.
     */
    public static void setPrice(ProductType productType, String price) {
        switch (productType) {
            case P3M999:
                i.a().c("product_price_p3m999", price);
                break;
            case P0Y1999:
                i.a().c("product_price_p0y1999", price);
                break;
            case P0M699:
                i.a().c("product_price_p0m699", price);
                break;
            case P3Y1999:
                i.a().c("product_price_p3y1999", price);
                break;
            default:
                break;
        }
    }

    /**
     * For NONE no call is made and defaultPrice comes straight back. SubscriptionActivity passes
     * "$" plus the enum's defaultPrice, e.g. "$9.99" for P3M999.
     */
    public static String getPrice(ProductType productType, String defaultPrice) {
        switch (productType) {
            case P3M999:
                return i.a().a("product_price_p3m999", defaultPrice);
            case P0Y1999:
                return i.a().a("product_price_p0y1999", defaultPrice);
            case P0M699:
                return i.a().a("product_price_p0m699", defaultPrice);
            case P3Y1999:
                return i.a().a("product_price_p3y1999", defaultPrice);
            default:
                return defaultPrice;
        }
    }

    public enum ProductType {
        /**
         * NONE has an empty product id and price; its name "none" is what SubscriptionManager
         * stores to mean not subscribed.
         */
        NONE("none", "", "", "none"),

        P0Y1999("p0y1999", "com.nortara.tarotcard.pid.p0y1999", "19.99", "p0y1999"),
        P0M699("p0m699", "com.nortara.tarotcard.pid.p0m699", "6.99", "p0m699"),
        P3Y1999("p3y1999", "com.nortara.tarotcard.pid.p3y1999", "19.99", "p3y1999"),
        P3M999("p3m999", "com.nortara.tarotcard.pid.p3m999", "9.99", "p3m999");

        public final String name;
        public final String productId;
        public final String defaultPrice;
        public final String key;

        ProductType(String name, String productId, String defaultPrice, String key) {
            this.name = name;
            this.productId = productId;
            this.defaultPrice = defaultPrice;
            this.key = key;
        }
    }
}
