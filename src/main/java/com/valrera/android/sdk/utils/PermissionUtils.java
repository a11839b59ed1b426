/*
 * Tracks runtime permission results in the "xsbusisdk_common" preferences, storing 1 for granted
 * and 0 for denied under each permission's name. onPermissionGranted and onPermissionDenied write
 * these flags, and getPermissionState and getPermissionInt read them back. needPermissionRequest
 * asks AndPermission for the live state instead. The stored flags change only when the two
 * callbacks are called, so they can differ from the real permission state.
 */
package com.valrera.android.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.permission.AndPermission;

import java.util.List;

public class PermissionUtils {


    /**
     * The order matters, because getPermissionState emits one digit per entry in this order.
     */
    public static final String[] PERMISSIONS_NEED = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static boolean needPermissionRequest() {

        // True when any listed permission is not currently held.
        return !AndPermission.hasPermissions(ValreRaApplication.mApplication, PERMISSIONS_NEED);
    }


    /**
     * Returns 1 below API 23; otherwise returns the stored READ_PHONE_STATE flag, where any
     * non-zero value counts as 1. Returns 0 on any exception.
     */
    public static int getPermissionInt() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE );

                int phoneState = sharedPreferences.getInt(Manifest.permission.READ_PHONE_STATE, 0);
                if (phoneState == 0) {
                    return 0;
                }
                return 1;
            } else {
                return 1;
            }
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * For example, storage granted with phone and location denied gives "11000". A permission
     * never reported reads as 0, and on an exception the digits appended so far are returned.
     */
    public static String getPermissionState() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            for (String it : PERMISSIONS_NEED) {
                stringBuffer.append(sharedPreferences.getInt(it, 0));
            }
        } catch (Exception e) {
        }
        return stringBuffer.toString();
    }


    public static void onPermissionGranted(List<String> permission) {
        // The preferences are fetched before the null check, so mApplication must be set even when
        // the list is empty or null.
        SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        if (permission != null && !permission.isEmpty()) {
            for (String it : permission) {
                // Each name is committed separately, so a list of n permissions causes n
                // synchronous disk writes.
                sharedPreferences.edit().putInt(it, 1).commit();
            }
        }
    }

    public static void onPermissionDenied(List<String> permission) {
        SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        if (permission != null && !permission.isEmpty()) {
            for (String it : permission) {
                sharedPreferences.edit().putInt(it, 0).commit();
            }
        }
    }

}
