/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.health.client.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串MD5
 */
public class MD5Util {

    /**
     * @return 32位小写十六进制MD5
     */
    public static String MD5Encode(String origin) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(origin.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // The high nibble comes first, then the low one; masking with 0xf drops sign
                // extension, so byte -1 becomes ff.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is rethrown unchecked and
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
