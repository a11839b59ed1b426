/*
 * Forwards error messages to UnityNative.OnEvent; the Throwable overload drops the exception and
 * sends only the message.
 */
package com.valrera.android.xsbusi.utils;

import com.valrera.android.sdk.utils.UnityNative;

public class XSSDKDebug {

    public static void onError(String message, Throwable e) {
        UnityNative.OnEvent(message);
    }

    public static void onError(String message) {
        UnityNative.OnEvent(message);
    }
}
