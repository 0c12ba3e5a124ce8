/*
 * Stand-in for Samsung's in-app purchasing library (com.samsungapps.plasma), which no registry
 * serves: the answers of Plasma.
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener
{
    void onItemInformationListReceived(int transactionId, int errorCode, ArrayList<ItemInformation> itemList);

    void onPurchasedItemInformationListReceived(int transactionId, int errorCode, ArrayList<PurchasedItemInformation> purchasedItemList);

    void onPurchaseItemInitialized(int transactionId, int errorCode, PurchaseTicket purchaseTicket);

    void onPurchaseItemFinished(int transactionId, int errorCode, PurchasedItemInformation purchasedItem);
}
