/*
 * Stand-in for the Amazon in-app purchasing SDK's Item, which no registry serves: an item the
 * store sells.
 */
package com.amazon.inapp.purchasing;

public final class Item {
    private final String sku;
    /**
     * A String here; the SDK's Item returns an Item.ItemType enum.
     */
    private final String itemType;
    private final String price;
    private final String title;
    private final String description;
    private final String smallIconUrl;

    public Item(String sku, String itemType, String price, String title, String description, String smallIconUrl) {
        this.sku = sku;
        this.itemType = itemType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.smallIconUrl = smallIconUrl;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }
}
