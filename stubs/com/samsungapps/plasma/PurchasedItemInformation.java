/*
 * Stand-in for Samsung's in-app purchasing library (com.samsungapps.plasma), which no registry
 * serves: a paid item. PlasmaInAppBilling reads nothing from it.
 */
package com.samsungapps.plasma;

public class PurchasedItemInformation
{
}
