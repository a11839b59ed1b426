/*
 * Lazily created singleton that reports whether the app is built debuggable, by testing the
 * FLAG_DEBUGGABLE bit in the given context's application flags.
 */
package com.valrera.android.sdk.scheck;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class SecurityCheckUtil {
    private static SecurityCheckUtil instance;

    public static synchronized SecurityCheckUtil getSingleInstance() {
        if (instance == null) {
            instance = new SecurityCheckUtil();
        }
        return instance;
    }

    public boolean checkIsDebugVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
