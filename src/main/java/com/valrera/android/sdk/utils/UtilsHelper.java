/*
 * Static helpers that gather device, app and SIM details for the SDK. Most of them catch their own
 * failures and return a fallback value ("", "unknown", "unknow", -1, null or false) instead of
 * throwing. The root and emulator checks look at the file system, at system properties read
 * through reflection, at telephony identifiers and at the text of /proc/cpuinfo. getImei tries
 * getIMEI first and asks TelephonyInfo only when that comes back empty. getOperatorName likewise
 * prefers getIMSI and reads getCCID only when the IMSI is empty; the md5 and external-storage
 * helpers stand apart and share no state.
 */
package com.valrera.android.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrera.android.sdk.ValreRaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class UtilsHelper {
    /**
     * Reports root as soon as a file named su exists in one of the listed directories. Each path
     * already ends in a slash, so appending "su" gives a name such as /system/xbin/su. Any
     * throwable, for example a security error from File.exists, makes the method answer false.
     */
    public static boolean isDeviceRooted() {
        try {
            String[] paths = new String[]{"/system/bin/", "/system/xbin/",
                    "/sbin/", "/system/sd/xbin/",
                    "/system/bin/failsafe/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/data/local/"};
            for (String path : paths) {
                if (new File(path + "su").exists()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Returns the API level in its string form, e.g. "26"; getSDKInt returns the same level as an
     * int.
     */
    public static String getSystemVersion() {
        return Build.VERSION.SDK;
    }

    public static String getAndroidid(Context mContext) {
        try {
            // The ANDROID_ID key is passed to Settings.System.getString; any throwable leads to
            // the empty string below.
            return Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable throwable) {
        }
        return "";
    }

    /**
     * Uses the default locale and time zone. A null times fails while unboxing and a bad pattern
     * throws IllegalArgumentException; neither is caught here.
     */
    public static String fromLongToDate(String format, Long times) {
        return new SimpleDateFormat(format).format(new Date(times));
    }


    /**
     * The context argument is not used, because the type comes from NetworkUtils.getNetworkType.
     * Any type other than the four listed, and any exception, gives "unknow".
     */
    @SuppressLint("MissingPermission")
    public static String getNetWorkType(Context context) {
        try {
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            switch (networkType) {
                case NETWORK_WIFI:
                    return "WIFI";
    
                case NETWORK_4G:
                    return "4G";
    
                case NETWORK_3G:
                    return "3G";
    
                case NETWORK_2G:
                    return "2G";
    
    
                default:
                    return "unknow";
            }
        } catch (Exception e) {
            return "unknow";
        }

    }

    public static String getDeviceBrand() {
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        } else {
            return "unknown";
        }
    }

    /**
     * getPackageInfo returns null when the package is not found, so reading versionName throws
     * NullPointerException and the catch turns that into "unknown". getVersionCode goes the same
     * way to -1.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = getPackageInfo(context);
            return pi.versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = getPackageInfo(context);
            return pi.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Looks up this app's own PackageInfo and returns null instead of throwing when the name is
     * not found, so callers must cope with null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    /**
     * The fallback runs only when getIMEI returns empty. On a dual-SIM device slot two is asked
     * only when slot one is empty. If a throwable occurs, the method returns whatever was assigned
     * last before the failure.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public static String getImei(Context mContext) {
        String imei = "";
        try {

            imei = UtilsHelper.getIMEI();
            if (TextUtils.isEmpty(imei)) {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(mContext);
                if (telephonyInfo.isDualSIM()) {
                    imei = telephonyInfo.getImeiSIM1();
                    if (TextUtils.isEmpty(imei)) {
                        imei = telephonyInfo.getImeiSIM2();
                    }
                } else {
                    imei = telephonyInfo.getImeiSIM1();
                }
            }
        } catch (Throwable e) {

        }
        return imei;
    }

    /**
     * Uses ValreRaApplication.mApplication rather than a passed context, so that field must be set
     * first. On API 26 and above the public getImei result is returned as is, even if null. On API
     * 21 to 25 the reflective getImei result is taken when it is non-null. Otherwise getDeviceId
     * is accepted only when it is exactly 15 characters long; every other path ends in "".
     */
    @SuppressLint("NewApi")
    public static String getIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ValreRaApplication.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    @SuppressLint("SoonBlockedPrivateApi") Method method = telephonyManager.getClass().getDeclaredMethod("getImei");
                    method.setAccessible(true);
                    String imei = (String) method.invoke(telephonyManager);
                    if (imei != null) {
                        return imei;
                    }
                } catch (Exception e) {
                }
            }

            String imei = telephonyManager.getDeviceId();
            if (imei != null && imei.length() == 15) {
                return imei;
            }
        } catch (Throwable e) {

        }
        return "";
    }

    // 模拟器风险
    public static boolean isEmulator(Context mContext) {
        // Runs its checks in order and returns true at the first hit. If getDeviceId throws, the
        // inner catch skips the cpuinfo and model checks, and the result is false unless an
        // earlier property check already matched.
        try {
            if ("sdk".equals(getSystemProperties("ro.product.model"))) {
                return true;
            }
            // 兼容某些特殊的模拟器
            if ("test-keys".equals(getSystemProperties("ro.build.tags"))) {
                return true;
            }
            if ("1".equals(getSystemProperties("ro.kernel.qemu"))) {
                return true;
            }

            try {
                TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String deviceId = manager.getDeviceId();
                // Both a null device id and one made of fifteen zeros count as an emulator.
                if (deviceId != null) {
                    if (deviceId.equals("000000000000000")) {
                        return true;
                    }
                } else {
                    return true;
                }

                // Matches substrings in the lower-cased text, so "intel" or "amd" anywhere in it
                // counts. readCpuInfo returns "" on failure, which passes this check.
                String cpuInfo = readCpuInfo();
                if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
                    return true;
                }


                String model = Build.MODEL;
                if (model.equals("sdk") || model.equals("google_sdk")) {
                    return true;
                }
            } catch (Exception e) {
            }

        } catch (Throwable e) {

        }
        return false;

    }

    /**
     * Runs cat on /proc/cpuinfo as a child process and joins its lines with no separator, then
     * lower-cases the result. An IOException leaves "". The finally block destroys the process
     * whether or not reading succeeded.
     */
    public static String readCpuInfo() {
        String result = "";
        Process process = null;
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine;
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException e) {

        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Calls the static get(String) of android.os.SystemProperties through reflection; the receiver
     * passed to invoke is ignored for a static method. The result is "" when the lookup throws
     * (the stack trace is printed) or returns null.
     */
    public static String getSystemProperties(String property) {
        String value = "";
        Class<?> spClz = null;
        try {
            spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            Object object = method.invoke(spClz, property);
            if (object != null) {
                value = String.valueOf(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Matches the IMSI against fixed five-digit prefixes and maps it to one of three labels. Only
     * an empty or null IMSI leads to the getCCID branch, which uses six-digit prefixes. No match
     * leaves "unknown".
     */
    @SuppressLint("MissingPermission")
    public static String getOperatorName(Context c) {

        String ret = "unknown";
        String imsi = getIMSI(c);

        try {
            if (TextUtils.isEmpty(imsi)) {
                String ccid = getCCID(c);
                if (TextUtils.isEmpty(ccid)) {
                    return ret;
                } else {
                    if (ccid.startsWith("898600") || ccid.startsWith("898602")) {
                        ret = "CMCC";
                    } else if (ccid.startsWith("898603")) {
                        ret = "CUCC";
                    } else if (ccid.startsWith("898601")) {
                        ret = "CTCC";
                    }
                }
            } else {
                if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46020") || imsi.startsWith("46007")) {
                    ret = "CMCC";
                } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                    ret = "CUCC";
                } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                    ret = "CTCC";
                }
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Returns getSubscriberId unchanged, which may be null; "" comes back only when a throwable is
     * caught. getOperatorName treats null and "" alike through TextUtils.isEmpty.
     */
    public static String getIMSI(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * Keeps a prefix only for two leading patterns, e.g. a 20-character serial starting with
     * 898603 yields its first 13 characters, and one starting with 898600 yields its first 10. Any
     * other serial, a serial too short to truncate, or a failure gives "".
     */
    public static String getCCID(Context c) {
        String ret = "";
        try {
            TelephonyManager manager = (TelephonyManager) c
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = manager.getSimSerialNumber();
            if (!TextUtils.isEmpty(iccid)) {
                if (iccid.startsWith("898600")) {
                    if (iccid.length() > 10) {
                        ret = iccid.substring(0, 10);
                    }
                } else if (iccid.startsWith("898603")) {
                    if (iccid.length() > 13) {
                        ret = iccid.substring(0, 13);
                    }
                }
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备SDK版本
     */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Hashes the bytes of the string in the platform default encoding into 32 lowercase hex
     * characters. Any exception, including a null string, gives "x".
     */
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            return toHexString(hash);
        } catch (Exception e) {

        }
        return "x";
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. Masking before the shift
     * stops sign extension, so byte -1 (0xff) gives "ff".
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("byte array must not be null");
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit((bytes[i] & 0x0f), 16));
        }
        return sb.toString();
    }


    /**
     * name is appended to the storage path with no separator, so it must start with "/", e.g.
     * "/dir/file". Only the first line is returned. The result is null when storage is not
     * mounted, when the file is missing or empty, or when reading fails.
     */
    public static String readData(String name) {
        BufferedReader bufferedReader = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.
                    MEDIA_MOUNTED)) {
                return null;
            }
            File file = new File(Environment.getExternalStorageDirectory().
                    getAbsoluteFile() + name);

            if (!file.exists()) {
                return null;
            }
            bufferedReader = new BufferedReader(
                    new FileReader(file));
            return bufferedReader.readLine();
        } catch (Exception e) {
        } finally
		{
			if(bufferedReader!=null){
				try{
				bufferedReader.close();
				}catch (Exception ignored){
				
				}
				
			}
		}
        return null;
    }

    /**
     * Creates the folder under the external storage root if it is absent, then overwrites the file
     * with the default-encoding bytes of content. Success returns "" and every failure returns
     * null, so callers should test for null, not emptiness. The finally block always closes the
     * stream.
     */
    public static String writeData(String floder, String name, String content) {
        FileOutputStream outputStream = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.
                    MEDIA_MOUNTED)) {
                return null;
            }
            File file = new File(Environment.getExternalStorageDirectory(), floder);

            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(file, name);
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.flush();
            return "";

        } catch (Throwable e) {

        } finally {
			if(outputStream!=null){
				try{
				outputStream.close();
				}catch (Exception ignored){
				
				}
			}
		}
        return null;
    }


}
