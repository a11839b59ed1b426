package com.valrera.android.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {


    public static String encrypt(String str, String shouts) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] keyEnd = new byte[16];
            int value = ("" + shouts).getBytes("UTF-8").hashCode();
            byte[] data = "System.arraycopy".getBytes("UTF-8");
            System.arraycopy(data, 0, keyEnd, 0, Math.min(data.length, keyEnd.length));
            SecretKeySpec keyEndEnd = new SecretKeySpec(keyEnd, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(1, keyEndEnd);
            byte[] encrypt = cipher.doFinal(str.getBytes("UTF-8"));
            if (encrypt != null && encrypt.length != 0) {
                byte[] base64 = Base64.encode(encrypt, 3);
                return base64 != null && base64.length != 0 ? new String(base64, "UTF-8") : "";
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String str, String shouts) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        byte[] encrypted = null;
        try {
            encrypted = Base64.decode(str, 3);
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
            byte[] keyEnd = new byte[16];
            int value = ("" + shouts).getBytes("UTF-8").hashCode();

            byte[] data = "System.arraycopy".getBytes("UTF-8");
            System.arraycopy(data, 0, keyEnd, 0, Math.min(data.length, 16));
            SecretKeySpec skeyspec = new SecretKeySpec(keyEnd, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(2, skeyspec);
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
