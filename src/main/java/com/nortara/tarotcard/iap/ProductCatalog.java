/*
 * Defines NONE and two priced products, each with a short id, a store product id, a plain decimal
 * price and a key; in every entry the id and the key hold the same string.
 */
package com.nortara.tarotcard.iap;

@SuppressWarnings("SpellCheckingInspection")
public class ProductCatalog {

    public enum ProductSku {
        NONE("none", "", "", "none"),

        I099("i099", "com.nortara.tarotcard.pid.i099", "0.99", "i099"),
        I499("i499", "com.nortara.tarotcard.pid.i499", "4.99", "i499");

        public final String id;
        public final String productId;
        public final String price;
        public final String key;

        ProductSku(String id, String productId, String price, String key) {
            this.id = id;
            this.productId = productId;
            this.price = price;
            this.key = key;
        }
    }

}
