/*
 * Computes SHA-1 or SHA-384 digests of a string's UTF-8 bytes and returns them as lowercase hex,
 * 40 and 96 characters long respectively. Both public methods delegate to one private helper that
 * takes the algorithm name.
 */
package com.health.client.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要，返回小写十六进制串
 */
public class ShaUtil {

    public static String eccryptSHA1(String info) throws NoSuchAlgorithmException {
        return eccrypt(info, "SHA-1");
    }

    public static String eccryptSHA384(String info) throws NoSuchAlgorithmException {
        return eccrypt(info, "SHA-384");
    }

    private static String eccrypt(String info, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] bytes = md.digest(info.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two hex digits, high nibble first; masking removes the sign
            // extension of negative bytes.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
