/*
 * Static core entry points for the game: user binding, event forwarding to UnityNative, launching
 * local activities by class name, the load-complete hook, user info as JSON and a debug check. It
 * relies on XSBusi.context as its context. onGameLoadOver logs failures through XSSDKDebug, while
 * getUserInfo and isDebug swallow exceptions and return null or false.
 */
package com.valrera.android.xsbusi;

import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.scheck.SecurityCheckUtil;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

/**
 * XSSdk 游戏核心类
 * @className XSSdk
 */
public class XSSdk {

    /**
     * 用户信息绑定
     */
    public static String bindUserInfo(String tfjId){
        return ServiceManager.getService(GameDataService.class).bindUserInfo(tfjId);
    }

    public static void onEvent(String eventName){
        UnityNative.OnEvent(eventName);
    }
    public static void onEvent(String eventName, String value){
        UnityNative.OnEventString(eventName, value);
    }

    public static void startLocalPage(String className){
        Intent targetAct = new Intent();
        // ComponentName pairs the context's package with className, so className must name an
        // activity class in that package. FLAG_ACTIVITY_NEW_TASK is required when XSBusi.context
        // is not an Activity.
        targetAct.setComponent(new ComponentName(XSBusi.context, className));
        targetAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSBusi.context.startActivity(targetAct);
    }

    /**
     * unity游戏加载完成 通知sdk游戏加载完成
     */
    public static void onGameLoadOver(){
        try {
            // The order is event, ad SDK hook, then ranking. An exception at any step skips the
            // remaining ones and is logged.
            UnityNative.OnEvent("main_open");
            XSAdSdk.onGameLoadOver();
            if (XSBusiSdk.isRankingOpen()){
                XSBusiSdk.openRanking();
            }
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_onGameLoadOver", e);
        }
    }

    public static String getUserInfo(){
        try {
            // Builds {userId, wx_uname, wx_uavatar, app_ver}. Any exception while building yields
            // null instead of a partial object.
            JSONObject object = new JSONObject();
            object.put("userId", UnityNative.getPhoneID());
            object.put("wx_uname", UnityNative.getUserWxName());
            object.put("wx_uavatar", UnityNative.getUserWxAvatar());
            object.put("app_ver", UtilsHelper.getVersionName(XSBusi.context));
            return object.toJSONString();
        }catch (Exception e){
        }
        return null;
    }

    public static boolean isDebug(){
        try {
            // Any exception during the check is treated as not debug.
            return SecurityCheckUtil.getSingleInstance().checkIsDebugVersion(XSBusi.context);
        }catch (Exception e){
        }
        return false;
    }
}
