/*
 * Network helpers: one tells whether the active network is connected, the other whether
 * NetworkUtils reports a WiFi or 4G network type.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // WiFi 或 4G
    public static boolean checkHighNet(Context context) {
        // Any other type, including no network at all, gives false.
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        return type == NetworkUtils.NetworkType.NETWORK_WIFI || type == NetworkUtils.NetworkType.NETWORK_4G;
    }
}
