/*
 * Sends a one-time key-event report and a running ad-play count through UnityNative. Both are kept
 * in DataCenter, so the key event fires at most once while its flag is stored, and the play count
 * survives restarts.
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.json.JSONObject;

// 深度转化上报（未指定归因SDK，通过事件上报）
public class TrackingIOHelper {
    private static final String KEY_KEY_EVENT = "tio_key_event";
    private static final String KEY_AD_PLAY_COUNT = "tio_ad_play_count";

    /**
     * True only while the key event has not been stored as sent and fewer than the configured deep
     * hours have passed since UnityNative's activation time. For example, 24 hours gives an
     * 86,400,000 ms window.
     */
    public static boolean needReport() {
        if (DataCenter.getInt(KEY_KEY_EVENT, 0) == 1) {
            return false;
        }
        int hours = ServiceManager.getService(InitConfigService.class).getDeepHours();
        return System.currentTimeMillis() - UnityNative.getActiveTime() < hours * 3600 * 1000L;
    }

    public static synchronized void reportKeyEvent(int value) {
        if (!needReport()) {
            return;
        }
        // The flag is stored before the event is sent, so any repeated call, even after a restart,
        // returns early.
        DataCenter.putInt(KEY_KEY_EVENT, 1);
        UnityNative.OnEvent("KEY_EVENT:" + value);
    }

    public static synchronized void report(String source, String type, String adSourceId, boolean isRedPacket) {
        try {
            // Reading, incrementing and writing the count all run under the class lock, so
            // concurrent calls in this process each get a distinct count.
            int count = DataCenter.getInt(KEY_AD_PLAY_COUNT, 0) + 1;
            DataCenter.putInt(KEY_AD_PLAY_COUNT, count);
            JSONObject object = new JSONObject();
            object.put("source", source);
            object.put("type", type);
            object.put("sourceid", adSourceId);
            object.put("red", isRedPacket ? 1 : 0);
            object.put("count", count);
            UnityNative.OnEventString("AD_PLAY_COUNT", object.toString());
        } catch (Exception e) {
        }
    }

    // 给UA用：k=关键事件是否已上报, v=广告播放次数
    public static String getMVTPromotionInfo() {
        try {
            // Gives, for example, k=1,v=12 when the key event was sent and twelve plays were
            // counted.
            return "k=" + DataCenter.getInt(KEY_KEY_EVENT, 0) + ",v=" + DataCenter.getInt(KEY_AD_PLAY_COUNT, 0);
        } catch (Exception e) {
        }
        return "";
    }
}
