/*
 * Stand-in for the licence library's callback (com.android.vending.licensing), which no registry
 * serves: the answers a licence check can give.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode
    {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY, MISSING_PERMISSION
    }
}
