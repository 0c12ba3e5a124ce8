/*
 * Stand-in for the Amazon in-app purchasing SDK's BasePurchasingObserver, which no registry
 * serves: the callbacks through which PurchasingManager answers.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
