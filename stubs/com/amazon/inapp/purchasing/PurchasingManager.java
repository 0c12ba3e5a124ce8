/*
 * Stand-in for the Amazon in-app purchasing SDK's PurchasingManager, which no registry serves.
 * A plain billing store on this device: each request gets a new id and is answered on the main
 * thread through the registered observer. It sells nothing and nothing is paid for until a test's
 * own call (setUserId, addItem, setBought) says otherwise.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class PurchasingManager {
    // Receipts per page of purchase updates
    private static final int PAGE_SIZE = 2;

    private static BasePurchasingObserver observer;
    private static int lastRequestId = 0;
    private static String userId = "local-user";
    private static final Map<String, Item> itemsForSale = new HashMap<String, Item>();
    private static final Map<String, List<Receipt>> receiptsByUser = new HashMap<String, List<Receipt>>();

    public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        answer(o -> o.onSdkAvailable(true));
    }

    public static synchronized String initiateGetUserIdRequest() {
        GetUserIdResponse response = new GetUserIdResponse(newRequestId(), userId == null
                ? GetUserIdResponse.GetUserIdRequestStatus.FAILED
                : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId);
        answer(o -> o.onGetUserIdResponse(response));
        return response.getRequestId();
    }

    public static synchronized String initiateItemDataRequest(Set<String> skus) {
        Map<String, Item> itemData = new HashMap<String, Item>();
        Set<String> unavailableSkus = new HashSet<String>();
        for (String sku : skus) {
            if (itemsForSale.containsKey(sku)) {
                itemData.put(sku, itemsForSale.get(sku));
            } else {
                unavailableSkus.add(sku);
            }
        }
        ItemDataResponse response = new ItemDataResponse(newRequestId(), unavailableSkus.isEmpty()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, itemData, unavailableSkus);
        answer(o -> o.onItemDataResponse(response));
        return response.getRequestId();
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        Receipt bought = null;
        for (Receipt receipt : receiptsOf(userId)) {
            if (receipt.getSku().equals(sku)) {
                bought = receipt;
            }
        }
        PurchaseResponse response = new PurchaseResponse(newRequestId(), userId, bought != null
                ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                : PurchaseResponse.PurchaseRequestStatus.FAILED, bought);
        answer(o -> o.onPurchaseResponse(response));
        return response.getRequestId();
    }

    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        List<Receipt> receipts = receiptsOf(userId);
        int from = Math.min(Integer.parseInt(offset.toString()), receipts.size());
        int to = Math.min(from + PAGE_SIZE, receipts.size());
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(newRequestId(), userId,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                new LinkedHashSet<Receipt>(receipts.subList(from, to)), new HashSet<String>(),
                Offset.fromString(String.valueOf(to)), to < receipts.size());
        answer(o -> o.onPurchaseUpdatesResponse(response));
        return response.getRequestId();
    }

    /** For tests: the user logged in to the store, or null for none. */
    public static synchronized void setUserId(String storeUserId) {
        userId = storeUserId;
    }

    /** For tests: the store sells this item. */
    public static synchronized void addItem(Item item) {
        itemsForSale.put(item.getSku(), item);
    }

    /** For tests: the current user has paid for this SKU, which the store sells. */
    public static synchronized void setBought(String sku) {
        Item item = itemsForSale.get(sku);
        SubscriptionPeriod period = "SUBSCRIPTION".equals(item.getItemType()) ? new SubscriptionPeriod(new Date(), null) : null;
        receiptsOf(userId).add(new Receipt(sku, item.getItemType(), UUID.randomUUID().toString(), period));
    }

    private static List<Receipt> receiptsOf(String storeUserId) {
        if (!receiptsByUser.containsKey(storeUserId)) {
            receiptsByUser.put(storeUserId, new ArrayList<Receipt>());
        }
        return receiptsByUser.get(storeUserId);
    }

    private static String newRequestId() {
        return String.valueOf(++lastRequestId);
    }

    // Answers on the main thread through the observer registered now; unanswered without one.
    private static void answer(Consumer<BasePurchasingObserver> callback) {
        BasePurchasingObserver target = observer;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(target));
        }
    }
}
