// Stand-in for the anti-fraud SDK's cn.zenbedex.android.shell.FMAgent: after init the device blackBox is
// Base64 of the device's ids (ANDROID_ID, model) and the init time; before any init it is "".
package cn.zenbedex.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import cn.zenbedex.android.shell.inter.FMCallback;

public class FMAgent {

    public static final String ENV_PRODUCTION = "production";

    private static volatile String blackBox = "";

    public static void init(Context context, String env) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String ids = androidId + "|" + Build.MODEL + "|" + System.currentTimeMillis();
        blackBox = Base64.encodeToString(ids.getBytes(), Base64.NO_WRAP);
    }

    public static void initWithCallback(Context context, String env, final FMCallback callback) {
        init(context, env);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(blackBox);
            }
        }).start();
    }

    public static String onEvent(Context context) {
        return blackBox;
    }
}
