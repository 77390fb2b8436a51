/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the lowercase hex digest.
 */
package com.zennoria.yzjapplication.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {
    /** Lowercase hex MD5 digest of the text. */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each of the 16 bytes gives two characters, 32 in
                // all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is turned into an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
