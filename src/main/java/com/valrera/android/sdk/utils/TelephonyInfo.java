/*
 * Process-wide singleton around the system TelephonyManager. It reports whether the device has
 * more than one phone slot and reads the IMEI for slot 0 or slot 1.
 */
package com.valrera.android.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

@SuppressLint({"MissingPermission", "NewApi"})
public class TelephonyInfo {
    private static TelephonyInfo telephonyInfo;
    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            // The first call creates the instance from the application context, so an activity
            // passed in is never retained, and later context arguments are ignored.
            telephonyInfo = new TelephonyInfo(context.getApplicationContext());
        }
        return telephonyInfo;
    }

    public boolean isDualSIM() {
        return telephonyManager.getPhoneCount() > 1;
    }

    public String getImeiSIM1() {
        return getImei(0);
    }

    public String getImeiSIM2() {
        return getImei(1);
    }

    private String getImei(int slot) {
        try {
            // Any Throwable, including a SecurityException when phone-state permission is missing,
            // yields an empty string.
            return telephonyManager.getImei(slot);
        } catch (Throwable e) { // NoSuchMethodError below Android 8
            return "";
        }
    }
}
