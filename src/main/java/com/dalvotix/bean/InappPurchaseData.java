package com.dalvotix.bean;

/**
 * The purchase JSON that the store returns with a purchase.
 */
public class InappPurchaseData {
    private String productId;
    private int purchaseState;
    private String purchaseToken;

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
