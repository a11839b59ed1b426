/*
 * Decides, from a server-fetched DeepConfig, when a player's level or ad CPM should trigger a key
 * event report through TrackingIOHelper. getDeepMode reads the mode from the held config and falls
 * back to "0" when none is loaded, and onKeyLevel and onKeyCPM each act only in their own mode.
 * Level mode posts the request again with the reached level and then compares that level to the
 * threshold in whatever config is held afterwards. The expired flag keeps the base class
 * refreshing the config until one update succeeds, and only while TrackingIOHelper still needs a
 * report.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.module.DeepConfig;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeepService extends BaseService<DeepConfig> {
    public static final String DEEP_MODE_NONE = "0";
    public static final String DEEP_MODE_LEVEL = "1";
    public static final String DEEP_MODE_CPM = "2";
    /**
     * Starts true so the first config check fetches; onUpdateConfigSuccess clears it.
     */
    private boolean expired = true;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    @Override
    protected boolean isExpired() {
        // A refresh is wanted only while a report is still pending and no update has succeeded
        // yet.
        return TrackingIOHelper.needReport() && expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    private int getActiveDate() {
        // Turns the activation timestamp into its eight-digit yyyyMMdd day, then parses that text
        // into an int for the "ctime" parameter.
        return Utils.getIntValue(sdf.format(new Date(UnityNative.getActiveTime())));
    }

    public String getDeepMode() {
        if (config == null || config.data == null || TextUtils.isEmpty(config.data.deepmode)) {
            return DEEP_MODE_NONE;
        } else {
            return config.data.deepmode;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        // Left empty here; onKeyLevel overwrites it with the level the player reached.
        map.put("gateNumber", "");  //等级
        map.put("channel", ChannelTools.getChannel());  //渠道名
        map.put("version", 1); //版本号
        map.put("ctime", getActiveDate());  //激活日期
        return map;
    }


    public void onKeyCPM(int ltv, float cpmValue) {
        if (!getDeepMode().equals(DEEP_MODE_CPM)) {
            return;
        }
        // config.data is non-null here because getDeepMode returns "2" only from a loaded config;
        // a zero ltv0 or an empty cpm turns the check off.
        if (config.data.ltv0 == 0 || TextUtils.isEmpty(config.data.cpm)) {
            return;
        }
        // Logged before the threshold test, so every call that passes the guards is recorded,
        // whether or not it reports.
        UnityNative.OnEvent("DEEP_CPM:" + ltv + "_" + cpmValue);
        int limitLtv = config.data.ltv0;
        float limitCpmValue = Utils.getFloatValue(config.data.cpm);
        // Both limits must be met: with ltv0 = 3 and cpm "50", (3, 52.5) reports 3, while (2, 80)
        // and (3, 49) report nothing.
        if (ltv >= limitLtv && cpmValue >= limitCpmValue) {
            TrackingIOHelper.reportKeyEvent(ltv);
        }
    }


    @Override
    protected String getRequestAction() {
        return "gate/num/v3";
    }

    private synchronized void checkLevelReport(int level) {
        // A threshold level of 0 turns level reporting off.
        if (config == null || config.data == null || config.data.level == 0) {
            return;
        }
        // Reports the reached level itself, and does so on each call whose level is at or above
        // the threshold.
        if (level >= config.data.level) {
            TrackingIOHelper.reportKeyEvent(level);
        }
    }

    public void onKeyLevel(int level) {
        if (!getDeepMode().equals(DEEP_MODE_LEVEL)) {
            return;
        }
        UnityNative.OnEvent("DEEP_LEVEL:" + level);
        if (!TrackingIOHelper.needReport()) {
            return;
        }
        // Starts from the same base parameters the config refresh sends, so channel, version and
        // ctime go along with the level.
        Map<String, Object> map = getRequestParams();
        map.put("gateNumber", level);
        postRequest(getRequestAction(), map, new RequestHandler<DeepConfig>() {
            @Override
            public void onPostRequestSuccess(String action, DeepConfig result, String respData) {
                // The response replaces the held config and is persisted before the check, so the
                // threshold comes from the newest server answer.
                config = result;
                restoreConfig();
                checkLevelReport(level);
            }

            @Override
            public void onPostRequestFail(String action, int statusCode, String msg) {
                // On failure the check falls back to the config already held, which may be null,
                // in which case nothing is reported.
                checkLevelReport(level);
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String message) {
                checkLevelReport(level);
            }
        });
    }

}
