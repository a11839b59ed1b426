/*
 * Static bridge methods for launch, permissions, event reporting and device identity. Every stored
 * value here lives in one private SharedPreferences file, "xsbusisdk_common". OnGameStart asks
 * UpgradeHelper whether an update screen was shown, and opens SplashActivity only when it was not.
 * Event calls format the event as a bracketed key=value string for RequestHelper.mvt and also pass
 * a map to StatisticsHelper. GetDeviceInfo and GetUAParam assemble device, build and stored-ID
 * values, the IDs and codes they read being written by saveTDID, saveTDCode and savePermission.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrera.android.sdk.SplashActivity;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.permission.Action;
import com.valrera.android.sdk.permission.AndPermission;
import com.valrera.android.sdk.scheck.XXXProtector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UnityNative {
    /**
     * Preference keys in the shared file; getAntiFraund reads the PMCODE and TDCODE ints with -1
     * as the unset default, and getPhoneID prefers TDID over UDID.
     */
    public static final String PMCODE = "pmcode";
    public static final String UDID = "udid";
    public static final String TDID = "tdid";
    public static final String TDCODE = "tdcode";

    /**
     * The update check runs first so the splash is not started on top of an update screen; the
     * first getInstance call also runs UpgradeHelper's version-change check.
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context, not
     * an Activity. Any exception is swallowed and nothing is shown.
     */
    public static void OnGameStart() {
        try {
            boolean isDialogShow =  UpgradeHelper.getInstance().checkUpdateDialogShow();
            if(!isDialogShow){
                Intent intent = new Intent(ValreRaApplication.mApplication, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ValreRaApplication.mApplication.startActivity(intent);
            }
        }catch (Exception e){

        }
    }

    /**
     * Asks for PermissionUtils.PERMISSIONS_NEED only when PermissionUtils reports a request is
     * needed. The result lists go back to PermissionUtils through the granted or denied callback,
     * so this method returns before any answer arrives.
     */
    public static void checkPermission(){
        if(PermissionUtils.needPermissionRequest()){
            AndPermission.with(ValreRaApplication.mApplication)
                    .runtime()
                    .permission(PermissionUtils.PERMISSIONS_NEED)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            PermissionUtils.onPermissionGranted(data);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            PermissionUtils.onPermissionDenied(data);
                        }
                    })
                    .start();
        }
    }

    /**
     * Sends the bare action to both sinks; with a null json getMvtParam yields just "[action=X]",
     * e.g. "[action=LOGIN]". Throwables are swallowed so a failed report never reaches the caller.
     */
    public static void OnEvent(String action) {
        try {
            RequestHelper.mvt(getMvtParam(action, null));
            StatisticsHelper.onEvent(action);
        }catch (Throwable e){

        }
    }

    //mvt=[action=WITHDRAW,amount=100]
    //mvt=[action=PLAY_LEVEL,level=3,pericent=80] , "{\"level\":\"3\",\"pericent\":\"80\"}"
    public static void OnEvent(String action, String json) {
        // Values are read with optInt, which parses numeric strings, so
        // {"level":"3","pericent":"80"} gives "[action=PLAY_LEVEL,level=3,pericent=80]" and the
        // map {level=3, pericent=80}; non-numeric values become 0. The request goes out before the
        // json is parsed here, so unparsable json still reaches RequestHelper.mvt as the bare
        // action but then throws and skips StatisticsHelper.
        try{
            RequestHelper.mvt(getMvtParam(action, json));
            JSONObject jsonObject = new JSONObject(json);
            Map<String,Object> map = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.optInt(key));
            }
            StatisticsHelper.onEvent(action, map);
        }catch (Throwable e){
        }
    }

    /**
     * Variant of OnEvent that reads values with optString, so text passes through as written:
     * {"amount":"100"} gives "[action=WITHDRAW,amount=100]" and the map {amount="100"}.
     */
    public static void OnEventString(String action, String json) {
        try{
            RequestHelper.mvt(getMvtParamString(action, json));
            JSONObject jsonObject = new JSONObject(json);
            Map<String,Object> map = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.optString(key));
            }
            StatisticsHelper.onEvent(action, map);
        }catch (Throwable e){
        }
    }

    /**
     * Builds "[action=A,k1=v1,k2=v2]" with optInt values. The key loop leaves a trailing comma,
     * which deleteCharAt removes. Empty, null or unparsable json gives just "[action=A]", because
     * the separating comma is added only after a non-empty object parses. Key order follows the
     * JSONObject's iteration order.
     */
    private static String getMvtParam(String action, String json){
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (!TextUtils.isEmpty(action)) {
            sb.append("action=" + action);
        }
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.length() > 0) {
                    sb.append(",");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        sb.append(key);
                        sb.append("=");
                        sb.append(jsonObject.optInt(key));
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
            }catch (Exception e){

            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same layout as getMvtParam, differing only in reading values with optString, so non-numeric
     * text is kept instead of turning into 0.
     */
    private static String getMvtParamString(String action, String json){
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (!TextUtils.isEmpty(action)) {
            sb.append("action=" + action);
        }
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.length() > 0) {
                    sb.append(",");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        sb.append(key);
                        sb.append("=");
                        sb.append(jsonObject.optString(key));
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
            }catch (Exception e){

            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Any Throwable from a lookup abandons the whole object and returns the fixed string "12345",
     * so callers get either the complete JSON text or that string.
     */
    public static String GetDeviceInfo(){
        try {
            Context context = ValreRaApplication.mApplication;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_root", UtilsHelper.isDeviceRooted());
            jsonObject.put("imei", UtilsHelper.getImei(context));
            jsonObject.put("mac", DeviceUtils.getMacAddress(context));
            jsonObject.put("is_emulator", UtilsHelper.isEmulator(context));
            jsonObject.put("channel", ChannelTools.getChannel());
            jsonObject.put("carrier", UtilsHelper.getOperatorName(context));
            jsonObject.put("net", UtilsHelper.getNetWorkType(context));
            jsonObject.put("android_ver", UtilsHelper.getSystemVersion());
            jsonObject.put("android_sdk", UtilsHelper.getSDKInt());
            jsonObject.put("brand", UtilsHelper.getDeviceBrand());
            jsonObject.put("model", UtilsHelper.getDeviceModel());
            jsonObject.put("version_code", String.valueOf(UtilsHelper.getVersionCode(context)));
            jsonObject.put("version_name", UtilsHelper.getVersionName(context));
            jsonObject.put("package_name", context.getPackageName());
            jsonObject.put("os", "android");
            jsonObject.put("android_id", UtilsHelper.getAndroidid(context));
            jsonObject.put("permission", PermissionUtils.getPermissionState());
            jsonObject.put("oaid", IDT.getDeviceID(context));
            // System.nanoTime counts from an arbitrary origin, so "timer" is not a wall-clock
            // time.
            jsonObject.put("timer", System.nanoTime()+"");
            // phoneid repeats tdid when one is stored and otherwise udid, as chosen by getPhoneID.
            jsonObject.put("phoneid", getPhoneID()+"");
            String udid = getUdid();
            jsonObject.put(UDID, udid + "");
            String tdid = getTdid();
            jsonObject.put(TDID, tdid + "");
            // The protector report followed by getAntiFraund's "tdcode:pmcode"; before either code
            // is saved the suffix is ":-1:-1".
            jsonObject.put("report",  XXXProtector.getProtectorReport() + ":" + getAntiFraund());
            jsonObject.put("sdk_version", "2");
            return jsonObject.toString();
        }catch (Throwable e){
            return "12345";
        }

    }

    /**
     * Not wrapped in try/catch like GetDeviceInfo, so exceptions from UtilsHelper reach the
     * caller; GetAndroidId behaves the same way.
     */
    public static String GetImei(){
        Context context = ValreRaApplication.mApplication;
        return UtilsHelper.getImei(context);
    }

    public static String GetAndroidId(){
        Context context = ValreRaApplication.mApplication;
        return UtilsHelper.getAndroidid(context);
    }

    /**
     * Builds four bracketed groups joined by " | ". App: package, version code, "sv=2", channel,
     * "r=" random id, "t=" first-active time. Device: brand, model, SDK int, protector report,
     * tdcode:pmcode. IDs: android id, MAC, IMEI, device id, udid, tdid. Last comes the promotion
     * info. Calling it fixes the random id and active time if absent. Any exception returns ""
     * rather than a partial string.
     */
    public static String GetUAParam(){
        try {
            Context context = ValreRaApplication.mApplication;
            StringBuilder s = new StringBuilder();
            s.append(" | ");
            s.append("[");
            s.append(context.getPackageName()).append(",")
                    .append(UtilsHelper.getVersionCode(context)).append(",")
                    .append("sv=").append("2").append(",")
                    .append(ChannelTools.getChannel()).append(",")
                    .append("r=").append(GetRandomId()).append(",")
                    .append("t=").append(getActiveTTL());
            s.append("]");
            s.append(" | ");
            s.append("[");
            s.append(UtilsHelper.getDeviceBrand()).append(",")
                    .append(UtilsHelper.getDeviceModel()).append(",")
                    .append(UtilsHelper.getSDKInt()).append(",")
                    .append(XXXProtector.getProtectorReport()).append(",")
                    .append(getAntiFraund());
            s.append("]");
            s.append(" | ");
            s.append("[");
            s.append(UtilsHelper.getAndroidid(context)).append(",");
            s.append(DeviceUtils.getMacAddress(context)).append(",");
            s.append(UtilsHelper.getIMEI()).append(",");
            s.append(IDT.getDeviceID(context)).append(",");
            s.append(getUdid()).append(",");
            s.append(getTdid());
            s.append("]");
            s.append(" | ");
            s.append("[");
            s.append(TrackingIOHelper.getMVTPromotionInfo());
            s.append("]");
            return s.toString();
        }catch (Exception e){

        }
        return "";
    }

    /**
     * Returns the first-active time as "yy-MM-dd HH:mm:ss" text. The first call stores the current
     * time, so every later call returns that same stamp. commit() is synchronous, so the value is
     * on disk before the method returns.
     */
    public static String getActiveTTL(){
        try {
            Context context = ValreRaApplication.mApplication;
            SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            String ttl = preferences.getString("active_ttl", "");
            if(TextUtils.isEmpty(ttl)){
                ttl = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
                preferences.edit().putString("active_ttl", ttl).commit();
            }
            return ttl;
        }catch (Exception e){

        }
        return "";
    }

    /**
     * Parses getActiveTTL back to epoch milliseconds with the same pattern; SimpleDateFormat
     * places the two-digit year within 80 years before and 20 after the present. Returns 0 when
     * parsing fails, including when getActiveTTL returned "".
     */
    public static long getActiveTime(){
        try {
            Date date = new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(getActiveTTL());
            return date.getTime();
        }catch (Exception e){

        }
        return 0;
    }

    /**
     * A persisted value in 0..999, generated once. -1 marks it unset, which nextInt(1000) can
     * never return; 0 comes back if preference access throws.
     */
    public static int GetRandomId(){
        try {
            Context context = ValreRaApplication.mApplication;
            SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            int r = preferences.getInt("randomid", -1);
            if(r == -1){
                Random random = new Random();
                r = random.nextInt(1000);
                preferences.edit().putInt("randomid", r).commit();
            }
            return r;
        }catch (Exception e){

        }
        return 0;
    }

    /**
     * Prefers the stored tdid and falls back to udid; when both are absent the result is an empty
     * string.
     */
    public static String getPhoneID(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        String tdid = preferences.getString(TDID, "");
        if(TextUtils.isEmpty(tdid)){
            return preferences.getString(UDID, "");
        }else {
            return tdid;
        }
    }

    public static String getTdid(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getString(TDID, "");
    }

    public static String getUdid(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getString(UDID, "");
    }

    /**
     * A null default makes a missing key and a stored empty string both count as absent.
     */
    public static boolean hasTDID(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return !TextUtils.isEmpty(preferences.getString(TDID, null));
    }

    /**
     * Read back by getAntiFraund as the first half of its "tdcode:pmcode" pair.
     */
    public static void saveTDCode(int code){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putInt(TDCODE, code).commit();
    }

    public static final String KEY_HAS_REGISTER = "hasRegister";
    /**
     * Once saved, getPhoneID and GetDeviceInfo's phoneid report this id instead of udid. A null id
     * removes the key, and a null or empty id leaves hasTDID false.
     */
    public static void saveTDID(String id){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putString(TDID, id).commit();
    }

    /**
     * Read back by getAntiFraund as the second half of its pair.
     */
    public static void savePermission(int permission){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putInt(PMCODE, permission).commit();
    }

    /**
     * Returns "tdcode:pmcode" with -1 for any code never saved; e.g. saveTDCode(2) alone gives
     * "2:-1".
     */
    public static String getAntiFraund(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getInt(TDCODE, -1) + ":" + preferences.getInt(PMCODE,-1);
    }

    /**
     * One-way flag: false until onRegisterSuccess stores true, and nothing in this class clears
     * it.
     */
    public static boolean hasRegister(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_HAS_REGISTER, false);
    }

    public static void onRegisterSuccess(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_HAS_REGISTER, true).commit();
    }

    public static final String KEY_USER_ACCOUNT = "user_account_sync";
    /**
     * Same one-way pattern as the register flag, under key "user_account_sync".
     */
    public static boolean hasSyncUserAccount(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_USER_ACCOUNT, false);
    }

    public static void onSyncUserAccountSuccess(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_USER_ACCOUNT, true).commit();
    }

    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_AVATAR = "user_avatar";
    /**
     * Each value is committed in its own edit; a null argument removes that key, so its getter
     * then returns "".
     */
    public static void setUserWx(String username,String avatar){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_USER_NAME, username).commit();
        preferences.edit().putString(KEY_USER_AVATAR, avatar).commit();
    }

    public static String getUserWxName(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getString(KEY_USER_NAME, "");
    }

    public static String getUserWxAvatar(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getString(KEY_USER_AVATAR, "");
    }

    public static final String KEY_RANK_DATA = "sign_day_data";
    /**
     * Returns the stored string unchanged, or "" when none was set; no format is checked here.
     */
    public static String getRankData(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getString(KEY_RANK_DATA, "");
    }

    public static void setRankData(String data){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_RANK_DATA, data).commit();
    }

    public static final String KEY_GAME_FIRST_OPEN = "game_first_open";
    /**
     * Defaults to true, so it reports true until setFirstOpenGame stores false.
     */
    public static boolean hasFirstOpenGame(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_GAME_FIRST_OPEN, true);
    }

    public static void setFirstOpenGame(){
        Context context = ValreRaApplication.mApplication;
        SharedPreferences preferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_GAME_FIRST_OPEN, false).commit();
    }
}
