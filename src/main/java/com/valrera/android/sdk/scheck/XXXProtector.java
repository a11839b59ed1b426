/*
 * Builds a short device report from root, emulator and debuggable checks once per process, caches
 * it, and returns the same string on every later call.
 */
package com.valrera.android.sdk.scheck;

import android.content.Context;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UtilsHelper;

public class XXXProtector {
    //r:root e:模拟器 d:debug包
    private static String protectorReport;

    public static synchronized void checkProtectorReport() {
        if (protectorReport != null) return;
        Context context = ValreRaApplication.mApplication;
        // Each check adds 1 or 0 after its letter, so an emulator running a release build without
        // root gives r0e1d0. ValreRaApplication.mApplication must already be set.
        protectorReport = "r" + (UtilsHelper.isDeviceRooted() ? 1 : 0)
                + "e" + (UtilsHelper.isEmulator(context) ? 1 : 0)
                + "d" + (SecurityCheckUtil.getSingleInstance().checkIsDebugVersion(context) ? 1 : 0);
    }

    public static synchronized String getProtectorReport() {
        checkProtectorReport();
        return protectorReport;
    }
}
