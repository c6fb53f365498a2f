/*
 * Contract for a product's id, quantity and asset counts before and after.
 */
package com.nortara.tarotcard.api.iap;

public interface ProductInfo {
    String getProductId();

    int getQuantity();

    int getPreviousAsset();

    int getCurrentAsset();
}
