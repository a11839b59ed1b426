/*
 * Entry points the host app calls on lifecycle and game events; each one forwards to the ad
 * helpers or to a service from ServiceManager. init must come first: it keeps the application
 * context that Storage reads, remembers the main activity class name and creates the services.
 * Hooks that take an activity act only when its class name equals that stored name. Every method
 * catches exceptions and logs them under its own error tag, so a missing service or other failure
 * never reaches the caller.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;

import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.service.AdMonsterService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class XSBusi {
    /**
     * Compared with getClass().getName(), so it must be the fully qualified class name.
     */
    private static String GAME_MAIN_CLS = "";
    public static final String SDK_VERSION = "2";
    /**
     * The application context rather than the activity, so holding it statically does not keep an
     * activity alive.
     */
    public static Context context;

    /**
     * 初始化
     * @param gameMainCls 游戏主Activity
     */
    public static void init(Context instance, String gameMainCls){
        try {
            context = instance.getApplicationContext();
            GAME_MAIN_CLS = gameMainCls;
            // Building the singleton here registers all services, and getService depends on that.
            ServiceManager.getInstance();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_init", e);
        }
    }

    public static String getGameMainCls(){
        return GAME_MAIN_CLS;
    }

    public static void checkService(){
        try {
            ServiceManager.getInstance().checkService();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_checkService", e);
        }
    }

    public static void onActivityCreate(Activity activity){
        try {
            // The same check guards two blocks: the first hands the activity to the bridge, and
            // the second starts ad handling and tells RedPacketService the game was created.
            if(activity.getClass().getName().equals(getGameMainCls())){
                // 注册主Activity给unity使用
                BridgeHelper.getBridge().setMainGameActivity(activity);
            }if(activity.getClass().getName().equals(getGameMainCls())){
                AdVideoHelper.getInstance().onGameStart(activity);
                ServiceManager.getService(RedPacketService.class).onGameCreate();
            }
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onActivityCreate", e);
        }
    }

    public static void onGamePause(){
        try {
            // If TimeService failed to register, getService returns null and the resulting
            // exception is only logged.
            ServiceManager.getService(TimeService.class).onGameTimePause();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onGamePause", e);
        }
    }

    public static void onGameResume(){
        try {
            ServiceManager.getService(TimeService.class).onGameTimeResume();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onGameResume", e);
        }
    }

    public static void onGameActivityResume(Activity mainActivity){
        try {
            if(mainActivity.getClass().getName().equals(getGameMainCls())){
                ServiceManager.getService(AdMonsterService.class).onGameActivityResume(mainActivity);
            }
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onGameActivityResume", e);
        }
    }

    public static void syncUserAccount(String userAccountId) {
        try {
            ServiceManager.getService(GameDataService.class).init(userAccountId);
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_syncUserAccount", e);
        }
    }

    public static void onVideoRewardGet(int amount, int total) {
        try {
            ServiceManager.getService(GameDataService.class).onVideoReward(amount, total);
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onVideoRewardGet", e);
        }
    }

    public static void onGameDestroyed(Activity mainActivity) {
        try {
            // Runs only for the main game activity; banner cleanup happens before AdMonsterService
            // is told.
            if(mainActivity.getClass().getName().equals(getGameMainCls())){
                XSAdSdk.onGameDestroyed();
                ServiceManager.getService(AdMonsterService.class).onGameActivityDestroyed( );
            }
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onGameDestroyed", e);
        }
    }

    public static void onSplashReady(Activity mainActivity) {
        try {
            AdVideoHelper.getInstance().onSplashReady(mainActivity);
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_onSplashReady", e);
        }
    }

    public static void registerAdMonster(Activity activity, String lastActivity) {
        try {
            ServiceManager.getService(AdMonsterService.class).register(activity, lastActivity);
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_XSBusi_registerAdMonster", e);
        }
    }



}
