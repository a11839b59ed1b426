/*
 * Encrypts a string to Base64 AES ciphertext and decrypts it back, and every failure collapses to
 * an empty string. Both methods build the same 16-byte AES key from the UTF-8 bytes of one fixed
 * literal, so decrypt can only reverse text that encrypt produced. Both sides use Base64 with
 * NO_PADDING and NO_WRAP, so encoded output has no trailing '=' and no line breaks.
 */
package com.valrera.android.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {


    /**
     * Returns "" for null or empty input, for an empty cipher or Base64 result, and on any
     * exception, so a caller cannot tell a failure from empty input.
     */
    public static String encrypt(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] keyBytes = new byte[16];
            byte[] data = "System.arraycopy".getBytes("UTF-8");
            // The key array is fixed at 16 bytes, giving AES-128, and at most 16 bytes of the
            // literal are copied into it.
            System.arraycopy(data, 0, keyBytes, 0, Math.min(data.length, keyBytes.length));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
            if (encrypted != null && encrypted.length != 0) {
                // The same flags are passed to Base64.decode in decrypt, so the two methods stay
                // symmetric.
                byte[] base64 = Base64.encode(encrypted, Base64.NO_PADDING | Base64.NO_WRAP);
                return base64 != null && base64.length != 0 ? new String(base64, "UTF-8") : "";
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Works in three stages, each with its own catch: Base64 decoding, decryption with the same
     * derived key as encrypt, then UTF-8 decoding. A failure or empty result at any stage returns
     * "".
     */
    public static String decrypt(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        byte[] encrypted = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which lands in the catch below and
            // returns "".
            encrypted = Base64.decode(str, Base64.NO_PADDING | Base64.NO_WRAP);
            if (encrypted == null) {
                return "";
            }
            if (encrypted.length == 0) {
                return "";
            }
        } catch (Exception ex) {
            return "";
        }
        byte[] decrypted = null;
        try {
            byte[] keyBytes = new byte[16];

            byte[] data = "System.arraycopy".getBytes("UTF-8");
            System.arraycopy(data, 0, keyBytes, 0, Math.min(data.length, 16));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            decrypted = cipher.doFinal(encrypted);
        } catch (Exception ex) {
            return "";
        }
        if (decrypted == null) {
            return "";
        }
        if (decrypted.length == 0) {
            return "";
        }
        try {
            return new String(decrypted, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
