/*
 * Stand-in for the licence library's LicenseChecker (com.android.vending.licensing), which no
 * registry serves. There is no licence server here: every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
    {
    }

    public void checkAccess(LicenseCheckerCallback callback)
    {
        // Refuses at once on the calling thread, while the library asks the licence server and
        // answers later.
        callback.dontAllow();
    }

    public void onDestroy()
    {
    }
}
