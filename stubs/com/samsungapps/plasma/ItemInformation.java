/*
 * Stand-in for Samsung's in-app purchasing library (com.samsungapps.plasma), which no registry
 * serves: an item's price and how its currency is written.
 */
package com.samsungapps.plasma;

public class ItemInformation
{
    private final double itemPrice;
    private final String currencyUnit;
    private final boolean currencyUnitHasPenny;
    private final boolean currencyUnitPrecedes;

    public ItemInformation(double itemPrice, String currencyUnit, boolean currencyUnitHasPenny, boolean currencyUnitPrecedes)
    {
        this.itemPrice = itemPrice;
        this.currencyUnit = currencyUnit;
        this.currencyUnitHasPenny = currencyUnitHasPenny;
        this.currencyUnitPrecedes = currencyUnitPrecedes;
    }

    public double getItemPrice()
    {
        return itemPrice;
    }

    public String getCurrencyUnit()
    {
        return currencyUnit;
    }

    public boolean getCurrencyUnitHasPenny()
    {
        return currencyUnitHasPenny;
    }

    public boolean getCurrencyUnitPrecedes()
    {
        return currencyUnitPrecedes;
    }
}
