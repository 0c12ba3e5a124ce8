/*
 * Stand-in for Samsung's in-app purchasing library (com.samsungapps.plasma), which no registry
 * serves: the order of a purchase. PlasmaInAppBilling reads nothing from it.
 */
package com.samsungapps.plasma;

public class PurchaseTicket
{
}
