/*
 * Event statistics facade whose init and both onEvent variants only write debug log lines under
 * one tag. The map variant logs the map's toString.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;

// 没有指定统计SDK：事件只写到日志
public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";

    public static void init(Application application) {
        Log.d(TAG, "init " + application.getPackageName());
    }

    public static void onEvent(String action) {
        Log.d(TAG, action);
    }

    public static void onEvent(String action, Map<String, Object> map) {
        Log.d(TAG, action + " " + map);
    }
}
