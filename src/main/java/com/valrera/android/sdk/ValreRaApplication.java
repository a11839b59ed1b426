/*
 * Starts the SDK once per process and holds app-wide hooks. init builds the single instance and
 * runs onCreate, which stores a persistent device ID and starts crash reporting in every process.
 * Ad, statistics, update, business and WeChat services start only in the main process, and other
 * processes get their own WebView data directory. A lifecycle callback counts started activities
 * to tell foreground from background, passes those changes to XSBusi and reopens the splash screen
 * after a long enough absence.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.inter.FMCallback;

import com.anythink.core.api.ATSDK;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.scheck.XXXProtector;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.CrashReporter;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.PermissionUtils;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

import org.json.JSONObject;

public class ValreRaApplication {
    public static final String COMMON_SHARE = "xsbusisdk_common";
    public static ValreRaApplication mXsBusiApp;
    public static Application mApplication;


    /**
     * Only the first call builds the instance; later calls return without effect, even with a
     * different main class name.
     */
    public static synchronized void init(Application application, String gameMainCls) {
        if (mXsBusiApp == null) {
            mXsBusiApp = new ValreRaApplication();
            mXsBusiApp.onCreate(application, gameMainCls);
        }
    }

    private String mGameMainCls;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Label of the last resumed activity, written and read by the lifecycle callback.
     */
    private String curActivity;

    public void onCreate(final Application application, String gameMainCls) {

        mApplication = application;
        mGameMainCls = gameMainCls;

        /**
         * 初始化uuid
         ***/
        initUUID();
        /**
         * 初始化崩溃收集
         ***/
        CrashReporter.init(application);
        // A null name, returned when the process name cannot be read, is treated below as the main
        // process.
        String processName = getProcessName(android.os.Process.myPid());
        /**
         * webview 多进程支持
         **/
        if (processName == null || processName.equals(application.getPackageName())) {
            //多进程中 只有主进程需要初始化下面的代码
            IDT.init(mApplication);
            StatisticsHelper.init(mApplication);
            // The callback is registered only in the main process, so activity counting and the
            // splash relaunch happen only there.
            application.registerActivityLifecycleCallbacks(callback);
            ATSDK.init(mApplication.getApplicationContext(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
            UpgradeHelper.getInstance().checkUpdate();
            XSBusi.init(application.getApplicationContext(), gameMainCls);
            WxHandler.getInstance().registerWx(mApplication);
        } else {
            try {
                // From Android 9 a WebView data directory may be used by only one process, so each
                // secondary process adds a suffix from its own name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WebView.setDataDirectorySuffix(getProcessName(android.os.Process.myPid()));
                }
            } catch (Exception e) {
            }
        }

        AdID.init();
        XXXProtector.checkProtectorReport();
    }


    /**
     * The ID is created once and reused on later launches; it is two random UUIDs joined by
     * "-00-", and commit writes it synchronously before onCreate goes on.
     */
    private void initUUID() {
        SharedPreferences sps = mApplication.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE);
        String curUUID = sps.getString("udid", null);
        if (TextUtils.isEmpty(curUUID)) {
            String uuidStr = TextUtils.isEmpty(curUUID) ? UUID.randomUUID().toString() + "-00-" + UUID.randomUUID().toString() : curUUID;
            sps.edit().putString("udid", uuidStr).commit();
        }
    }

    public void initAntiFraud()
    {
        FMAgent.initWithCallback(mApplication, FMAgent.ENV_PRODUCTION, new FMCallback() {
            @Override
            public void onEvent(String blackBox) {
                // Registration runs only while no device ID is saved, so once a reply with a
                // deviceId has been stored the callback does nothing.
                if(!UnityNative.hasTDID()) {
                    //通过 BlackBox 获取设备指纹
                    xxxregister(blackBox);
                }
            }
        });
    }

    /**
     * Posts the fingerprint with device info, phone ID and permission flags to logon/user. Each
     * failure has its own event: REGISTER_ERROR_LOCAL if the request cannot be built, _1 on a
     * network error, _2 if the reply cannot be parsed or lacks a field, the server code when it is
     * not "0", and _3 for an empty deviceId.
     */
    private void xxxregister(String box){
        try {
            JSONObject param = new JSONObject();
            param.put("blackBox", box);
            param.put("mobileInfo", UnityNative.GetDeviceInfo());
            param.put("phoneId", UnityNative.getUdid());
            param.put("p", PermissionUtils.getPermissionInt());
            param.put("type", 1);

            HttpRequestHelper.post("logon/user", param.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(String responseStr) {
                    try{
                        JSONObject resp = new JSONObject(responseStr);
                        String code = resp.getString("code");

                        if("0".equals(code)){
                            JSONObject data = resp.getJSONObject("data");
                            String deviceId = data.getString("deviceId");
                            if(!TextUtils.isEmpty(deviceId)) {
                                UnityNative.saveTDID(deviceId);
                                UnityNative.OnEvent("REGISTER:"+deviceId);
                            }else{
                                UnityNative.OnEvent("REGISTER_ERROR_NETWORK_3");
                            }
                            // The server's data code and the current permission flags are saved
                            // even when the deviceId was empty.
                            UnityNative.saveTDCode(data.getInt("code"));
                            UnityNative.savePermission(PermissionUtils.getPermissionInt());
                        }else{
                            UnityNative.OnEvent("REGISTER_ERROR_NETWORK_"+code);
                        }
                    }catch (Exception e){
                        UnityNative.OnEvent("REGISTER_ERROR_NETWORK_2");
                    }
                }

                @Override
                public void onRequestError() {
                    UnityNative.OnEvent("REGISTER_ERROR_NETWORK_1");
                }
            });
        }catch (Exception e){
            UnityNative.OnEvent("REGISTER_ERROR_LOCAL");
        }
    }

    /**
     * Reads /proc/<pid>/cmdline, whose first line holds the process name; trim strips the trailing
     * NUL padding because NUL sorts below the space character. Returns null when the file cannot
     * be read or is empty.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception exception) {
            }
        }
        return null;
    }

    public String getChannel()
    {
        return ChannelTools.getChannel();
    }

    /**
     * activityCount is the number of started, not yet stopped activities; zero means the app is in
     * the background. isFirst stays true until the first stop, so a cold start never reopens the
     * splash screen.
     */
    private Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
        private int activityCount = 0;
        private boolean isFirst = true;
        private long appBackgroundTime = 0;
        private long lastAdShowTime = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // curActivity still names the previously resumed activity here, because the new one
            // has not resumed yet.
            XSBusi.onActivityCreate(activity);
            XSBusi.registerAdMonster(activity, curActivity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before the increment, so zero here means the app is returning from the
            // background.
            if (activityCount == 0) {
                XSBusi.onGameResume();
            }

            // The splash reopens only when the returning activity is the game's main class, more
            // than 30 s have passed since the last attempt and the app was away over 10 s; e.g.
            // stopped at t=0 and started at t=15000 gives 15000 > 10000. The attempt time is
            // recorded before the config check, so a disabled splash still restarts the 30 s wait.
            if (!isFirst && activityCount == 0 && activity.getClass().getName().equals(mGameMainCls)) {
                if (System.currentTimeMillis() - lastAdShowTime > 30 * 1000 && getBackgroundTime() > 10 * 1000) {
                    lastAdShowTime = System.currentTimeMillis();
                    try {
                        InitConfigService configService = ServiceManager.getService(InitConfigService.class);
                        if (configService.isSplashOpen()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, SplashActivity.class);
                                    intent.putExtra("isOpenH5", false);
                                    activity.startActivity(intent);
                                }
                            }, 200);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            activityCount++;
            appBackgroundTime = 0;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Simple class name plus the hex identity hash, so two instances of one activity class
            // get different labels.
            curActivity = activity.getClass().getSimpleName() + "@" + Integer.toHexString(activity.hashCode());
            XSBusi.onGameActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching zero marks the moment the app went to the background, and that time is kept
            // for getBackgroundTime.
            activityCount--;
            if (activityCount == 0) {
                appBackgroundTime = System.currentTimeMillis();
                XSBusi.onGamePause();
            }
            isFirst = false;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            XSBusi.onGameDestroyed(activity);
        }

        public boolean isAppBackground() {
            return activityCount == 0;
        }

        // Milliseconds since the last stop while in the background, or -1 while any activity is
        // started.
        public long getBackgroundTime() {
            if (isAppBackground()) {
                return System.currentTimeMillis() - appBackgroundTime;
            }
            return -1;
        }
    };
}
