/*
 * Tracks app version changes and a once-a-day server update check, keeping the offered update in
 * the shared "xsbusisdk_common" preferences for later display. At construction the lazily created
 * singleton compares the installed version code with the stored one, and reports APP_UPDATE when
 * they differ. checkUpdate stores the server reply only when its "v" is newer than the installed
 * version. checkUpdateDialogShow reads that stored reply and opens UpgradeActivity with an
 * UpdateInfo; a non-forced prompt appears at most once per day.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrera.android.sdk.UpgradeActivity;
import com.valrera.android.sdk.ValreRaApplication;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class UpgradeHelper {
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_UPDATE_INFO = "update_info";
    private static final String KEY_UPDATE_VERSIONCODE = "update_version_code";
    private static final String KEY_TIME_UPDATESHOW = "ttl_updateshow";
    private static final String KEY_TIME_CHECKUPDATE = "ttl_checkupdate";

    /**
     * Values of the reply's "force" field. Any value other than 0 skips the once-a-day limit, but
     * only 1 marks UpdateInfo as forced.
     */
    private static final int REGULAR_UPDATE = 0;
    private static final int FORCE_UPDATE = 1;

    public static final String UPDATE_APKFILE_NAME = "x.apk";

    private Context mContext;

    private static UpgradeHelper helper;

    /**
     * Synchronized so concurrent first calls create a single instance; the constructor's version
     * check therefore runs once per process.
     */
    public static synchronized UpgradeHelper getInstance(){
        if(helper == null){
            helper = new UpgradeHelper(ValreRaApplication.mApplication);
        }
        return helper;
    }

    private UpgradeHelper(Context context){
        mContext = context;
        checkVersionUpdate();
    }

    /**
     * The first run only stores the version code. Afterwards a change, e.g. stored 5 and installed
     * 6, sends APP_UPDATE with {"FROM":5,"TO":6} and stores 6, so each change is reported once; a
     * lower installed code counts as a change too.
     */
    private void checkVersionUpdate(){
        SharedPreferences preferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        int current_version_code = UtilsHelper.getVersionCode(mContext);
        int local_version_code = preferences.getInt(KEY_APP_VERSION, -1);
        if(local_version_code == -1){
            preferences.edit().putInt(KEY_APP_VERSION, current_version_code).commit();
        }else{
            if(current_version_code != local_version_code){
                StringBuilder sb = new StringBuilder();
                sb.append("{");
                sb.append("\"FROM\":").append(local_version_code).append(",");
                sb.append("\"TO\":").append(current_version_code);
                sb.append("}");
                UnityNative.OnEvent("APP_UPDATE", sb.toString());
                preferences.edit().putInt(KEY_APP_VERSION, current_version_code).commit();
            }
        }
    }


    /**
     * Returns silently when offline or when a check already ran today. The check time is recorded
     * before the request, so a failed request still uses up the day's check.
     */
    public void checkUpdate(){
        try {
            if(!NetworkUtil.isNetworkAvailable(mContext)){
                return;
            }
            if(!isCheckUpdateTime()){
                return;
            }
            updateCheckUpdateTime();
            RequestHelper.checkUpdate(""+UtilsHelper.getVersionCode(mContext),new RequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(String data) {
                    try {
                        // An empty reply, or a "v" not newer than the installed code, clears any
                        // stored offer: v=7 against installed 6 is stored, v=6 is cleared. A reply
                        // without "v" throws in getInt and leaves stored data untouched.
                        if(data != null && !TextUtils.isEmpty(data.trim())){
                            JSONObject jsonObject = new JSONObject(data);
                            int versionCode = jsonObject.getInt("v");
                            int myVersionCode = UtilsHelper.getVersionCode(mContext);
                            if(versionCode > myVersionCode){
                                setUpdateInfo(versionCode, jsonObject.toString());
                            }else{
                                clearUpdateInfo();
                            }
                        }else{
                            clearUpdateInfo();
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onRequestError() {

                }
            });
        }catch (Exception e){

        }
    }

    public void setUpdateInfo(int versionCode,String info){
        SharedPreferences preferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_UPDATE_VERSIONCODE, versionCode).putString(KEY_UPDATE_INFO, info).commit();
    }

    public void clearUpdateInfo(){
        SharedPreferences preferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().remove(KEY_UPDATE_VERSIONCODE).remove(KEY_UPDATE_INFO).commit();
    }

    /**
     * Returns true only when an update screen was started; nothing here touches the network, so it
     * shows what an earlier checkUpdate stored. The stored code must exceed the installed one and
     * equal the "v" inside the stored JSON, and a mismatch clears the offer. Version, desc, url,
     * time, size, md5 and force must all be present, or getString/getInt throws and false is
     * returned.
     */
    public boolean checkUpdateDialogShow(){
        try {
            SharedPreferences preferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            int versionCode = preferences.getInt(KEY_UPDATE_VERSIONCODE, 0);
            int myVersionCode = UtilsHelper.getVersionCode(mContext);
            if(versionCode > myVersionCode){
                String info = preferences.getString(KEY_UPDATE_INFO,"");
                if(!TextUtils.isEmpty(info)){
                    JSONObject jsonObject = new JSONObject(info);
                    int code = jsonObject.getInt("v");
                    if(versionCode == code){
                        String version = jsonObject.getString("version");
                        String desc = jsonObject.getString("desc");
                        String url = jsonObject.getString("url");
                        String time = jsonObject.getString("time");
                        String size = jsonObject.getString("size");
                        String md5 = jsonObject.getString("md5");
                        int force = jsonObject.getInt("force");
                        // A regular update is shown at most once per calendar day; a forced one is
                        // shown on every call.
                        if(force == REGULAR_UPDATE){
                            long ttl_updateshow = preferences.getLong(KEY_TIME_UPDATESHOW,0);
                            if(isSameDay(System.currentTimeMillis(),ttl_updateshow)){
                                return false;
                            }
                        }
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.versionName = version;
                        updateInfo.updateDesc = desc;
                        updateInfo.updateTime = time;
                        updateInfo.updateSize = size;
                        updateInfo.updateUrl = url;
                        updateInfo.updateMd5 = md5;
                        updateInfo.force = (force == FORCE_UPDATE);
                        Intent intent = new Intent(mContext, UpgradeActivity.class);
                        intent.putExtra("extra_update",updateInfo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        // The show time is stored for forced updates too, though only regular
                        // updates consult it.
                        preferences.edit().putLong(KEY_TIME_UPDATESHOW, System.currentTimeMillis()).commit();
                        return true;
                    }else{
                        clearUpdateInfo();
                    }
                }
            }
        }catch (Exception e){

        }
        return false;
    }

    private void updateCheckUpdateTime(){
        SharedPreferences preferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_TIME_CHECKUPDATE,System.currentTimeMillis()).commit();
    }

    private boolean isCheckUpdateTime(){
        SharedPreferences preferences = mContext.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        long ttl_checkupdate = preferences.getLong(KEY_TIME_CHECKUPDATE, 0);
        return !isSameDay(System.currentTimeMillis(), ttl_checkupdate);
    }

    /**
     * Compares era, year and day of year in the default time zone, so 23:59 and 00:01 are
     * different days despite two minutes apart. A stored 0, meaning never, falls in 1970 and so
     * never matches today.
     */
    private boolean isSameDay(long time,long another){
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(another);
        return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Serializable so it can travel to UpgradeActivity as the "extra_update" Intent extra; force
     * is true only for force code 1.
     */
    public static class UpdateInfo implements Serializable{
        public String versionName;
        public String updateDesc;
        public String updateUrl;
        public String updateTime;
        public String updateSize;
        public String updateMd5;
        public boolean force;
    }
}
