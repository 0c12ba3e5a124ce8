/*
 * Stand-in for the licence library's ServerManagedPolicy (com.android.vending.licensing), which no
 * registry serves. The stand-in server refuses every check, so there is nothing to cache.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
    {
    }
}
