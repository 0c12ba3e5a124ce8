/*
 * Stand-in for the Amazon in-app purchasing SDK's Receipt, which no registry serves: a paid
 * purchase.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;
    private final String itemType;
    private final String purchaseToken;
    private final SubscriptionPeriod subscriptionPeriod;

    Receipt(String sku, String itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
