/*
 * Stand-in for the licence library's AESObfuscator (com.android.vending.licensing), which no
 * registry serves. Nothing is stored by the refusing stand-in, so nothing is obfuscated.
 */
package com.android.vending.licensing;

public class AESObfuscator
{
    /**
     * Ignores its arguments, while the library derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
