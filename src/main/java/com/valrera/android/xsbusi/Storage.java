/*
 * Stores game values in a private SharedPreferences file, passing both keys and values through
 * AesUtils.encrypt with one fixed key string. getItem and removeItem find an entry by encrypting
 * the plain key again with the same arguments setItem used. XSBusi.init must have set the context
 * before any call.
 */
package com.valrera.android.xsbusi;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.sdk.utils.AesUtils;

public class Storage {

    private static final String GAME_STORAGE = "GAME_LOCAL_STORAGE";

    public static String getItem(String key){
        SharedPreferences sharedPreferences = XSBusi.context.getSharedPreferences(GAME_STORAGE, Context.MODE_PRIVATE);
        String encKey = AesUtils.encrypt(key, "KEY_ABU");
        // A missing entry yields the default, and that default is still passed to decrypt.
        String encValue = sharedPreferences.getString(encKey, "");
        return AesUtils.decrypt(encValue, "KEY_ABU");
    }

    public static void setItem(String key, String value){
        XSBusi.context.getSharedPreferences(GAME_STORAGE, Context.MODE_PRIVATE).edit()
                .putString(AesUtils.encrypt(key, "KEY_ABU"), AesUtils.encrypt(value, "KEY_ABU"))
                .commit();
    }

    public static void removeItem(String key){
        XSBusi.context.getSharedPreferences(GAME_STORAGE, Context.MODE_PRIVATE).edit()
                .remove(AesUtils.encrypt(key, "KEY_ABU"))
                .commit();
    }

    /**
     * Removes every entry in this preferences file, not only the ones written through setItem.
     */
    public static void clear(){
        XSBusi.context.getSharedPreferences(GAME_STORAGE, Context.MODE_PRIVATE).edit()
                .clear()
                .commit();
    }
}
