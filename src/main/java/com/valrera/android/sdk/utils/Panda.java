/*
 * Loads, when the class is first used, a native library whose name comes from AesUtils.decrypt,
 * and declares two string-returning native functions implemented in it.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;

public class Panda {

    static {
        System.loadLibrary( AesUtils.decrypt("RuJwFMmhQ3j++fAZugK8iQ==", "KEY_PANDA"));
    }


    public static native String panda1(Context context);

    public static native String panda2(String uaaa);

}
