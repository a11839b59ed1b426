/*
 * Returns the device's wlan0 MAC address and caches the first non-empty value in the
 * "xsbusisdk_common" preferences, under a key obtained from AesUtils.decrypt. Below API 24 it
 * reads the sysfs address file, and from API 24 through 28 it walks the NetworkInterface list.
 * Above API 28 nothing is read, so only a previously cached value can be returned. Errors are
 * swallowed, and the method returns whatever value it had reached.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {


    public static String getMacAddress(Context mContext) {

        String mac = "";
        try {

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            // The same decrypt call supplies the key for both the read and the write below, so the
            // two calls must stay identical.
            mac = sharedPreferences.getString( AesUtils.decrypt("7WtGipdZEsf4ocWP/rqW4Q", "key_abu"),"");
            if (TextUtils.isEmpty(mac)) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mac = getMacDefault();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    mac = getMacFromHardware();
                }
                if (!TextUtils.isEmpty(mac)) {
                    sharedPreferences.edit().putString(AesUtils.decrypt("7WtGipdZEsf4ocWP/rqW4Q", "key_abu"), mac).commit();
                }
            }
        } catch (Throwable t) {

        }
        return mac;

    }

    /**
     * readLine returns the first line without its terminator; an empty file gives null, which
     * getMacAddress skips caching and returns as is.
     */
    private static String getMacDefault(){
        String mac = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
            mac = reader.readLine();
        } catch (Throwable t){
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable t) {
            }
        }
        return  mac;
    }

    private static String getMacFromHardware() {
        String mac = "";
        try {
            // Only the interface named wlan0 (ignoring case) is used. The first match ends the
            // search and returns "" if it has no hardware address.
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and negative bytes
                    // format as unsigned; for example, bytes 0x0A and 0xFF give "0A:FF:", and the
                    // trailing colon is then trimmed to "0A:FF".
                    res.append(String.format("%02X:", b));
                }
                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Throwable t) {
        }
        return mac;
    }

}
