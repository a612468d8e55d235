/*
 * Holds the password salt and an MD5 helper that forwards to MessageDigestHelper.
 */
package com.solnelio.gamesdk.utils;

public class SecurityUtils {

    /**
     * Salt wrapped around a password before it is hashed; the real value is the operator's and
     * is not part of the sources.
     */
    public static final String SECRETTOKEN = "PASSWORD_SALT_PLACEHOLDER";

    /**
     * Hashes the string exactly as given; it does not add SECRETTOKEN itself.
     */
    public static String getMD5Str(String str) {
        return MessageDigestHelper.MD5_DIGEST_HEX(str);
    }
}
