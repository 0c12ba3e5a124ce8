/*
 * Stand-in for Samsung's in-app purchasing library (com.samsungapps.plasma), which no registry
 * serves. A plain billing store: it answers each request through the listener with the
 * transaction id it was given. It sells nothing and every purchase is unpaid until a test's own
 * call (addItem, setPurchaseErrorCode) says otherwise.
 */
package com.samsungapps.plasma;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plasma
{
    // The error code of a purchase that was not paid
    public static final int ERROR_NOT_PAID = 1;

    private static final Map<String, List<ItemInformation>> itemsForSale = new HashMap<String, List<ItemInformation>>();
    private static int purchaseErrorCode = ERROR_NOT_PAID;

    private final String groupId;
    private PlasmaListener listener;

    public Plasma(String groupId, Activity activity)
    {
        this.groupId = groupId;
    }

    public void setPlasmaListener(PlasmaListener plasmaListener)
    {
        listener = plasmaListener;
    }

    public void setDeveloperFlag(int flag)
    {
    }

    public void setShowProgressDialog(boolean show)
    {
    }

    // The items of this group from startNum to endNum, both counted from 1
    public void requestItemInformationList(int transactionId, int startNum, int endNum)
    {
        List<ItemInformation> items = itemsForSale.containsKey(groupId) ? itemsForSale.get(groupId) : new ArrayList<ItemInformation>();
        int from = Math.min(startNum - 1, items.size());
        listener.onItemInformationListReceived(transactionId, 0, new ArrayList<ItemInformation>(items.subList(from, Math.max(from, Math.min(endNum, items.size())))));
    }

    public void requestPurchaseItem(int transactionId, String itemId)
    {
        int errorCode = purchaseErrorCode;
        listener.onPurchaseItemFinished(transactionId, errorCode, errorCode == 0 ? new PurchasedItemInformation() : null);
    }

    /** For tests: the store sells this item in the group. */
    public static void addItem(String groupId, ItemInformation item)
    {
        if (!itemsForSale.containsKey(groupId))
        {
            itemsForSale.put(groupId, new ArrayList<ItemInformation>());
        }
        itemsForSale.get(groupId).add(item);
    }

    /** For tests: the error code that purchases end with; 0 is paid. */
    public static void setPurchaseErrorCode(int errorCode)
    {
        purchaseErrorCode = errorCode;
    }
}
