/*
 * Watches each registered activity for its visible window frame shrinking by more than 100dp, as
 * when a soft keyboard opens. It turns the first such shrink into a deduplicated event, counts
 * events per day and, once daily counts pass configured thresholds, reports to the server.
 * Thresholds, report period and a tip message come from an AdMonsterConfig that BaseService
 * fetches and caches. A successful report replaces that config and resets the daily counters. When
 * the game activity resumes, the configured tip is shown once as a full-screen popup until
 * onGameActivityDestroyed clears the flag.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.TipPopup;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.AdMonsterConfig;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMonsterService extends BaseService<AdMonsterConfig> {
    private static final int RETRY_COUNT = 3;
    /**
     * Matched by prefix against names of the form SimpleName@hash, so every instance of these
     * activities is treated as whitelisted.
     */
    private static final String[] WHITE_ACTIVITYS = new String[]{"DailyBonusActivity", "SplashActivity", "UnityPlayerActivity", "LoginActivity"};
    private static final String KEY_MONSTER_REPORT_TTL = "AD_MONSTER_REPORT";

    private boolean hasShowTip;

    private Handler mHandler = new Handler();

    private static final String KEY_MONSTER_DATE = "AD_MONSTER_DATE";

    private static final String KEY_MONSTER_COUNT = "AD_MONSTER_COUNT";
    private static final String KEY_LAST_MONSTER = "LAST_AD_MONSTER";

    private static final int KEYBOARD_VISIBLE_THRESHOLD_DP = 100;


    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    /**
     * Starts true so the first checkConfigUpdate always requests config, even when a cached config
     * was loaded by the BaseService constructor.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    public void checkConfigUpdate() {
        super.checkConfigUpdate();
        // Cleared after the request is issued, so later calls skip the config request for the life
        // of this instance.
        expired = false;
    }

    public void register(final Activity activity, final String lastActivity) {
        addKeyboardListener(activity, lastActivity);
    }

    /**
     * Hooks a global layout listener on the content view; any failure, including a missing content
     * view, leaves the activity unwatched without error.
     */
    private void addKeyboardListener(final Activity activity, final String lastActivity) {
        try {
            final View activityRoot = activity.findViewById(android.R.id.content);
            if (activityRoot == null) return;
            activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private final Rect r = new Rect();
                // A 100dp threshold converted to pixels once, when the listener is created, so the
                // test scales with screen density.
                private final int visibleThreshold = Utils.dip2px(activity, KEYBOARD_VISIBLE_THRESHOLD_DP);
                // Time the listener was attached; onMonster receives the time from here to the
                // first shrink.
                private final long ttl = System.currentTimeMillis();

                @Override
                public void onGlobalLayout() {
                    try {
                        activityRoot.getWindowVisibleDisplayFrame(r);
                        // Root view height minus the visible frame height is the space covered by
                        // system windows; for example, a 2000px root with a 1300px visible frame
                        // gives a 700px difference.
                        final int heightDiff = activityRoot.getRootView()
                                .getHeight() - r.height();
                        boolean isShowing = heightDiff > visibleThreshold;
                        if (isShowing) {
                            // Removed before reporting, so each register call yields at most one
                            // event for that activity.
                            activityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            onMonster(activity.getClass().getSimpleName() + "@" + Integer.toHexString(activity.hashCode()), lastActivity, heightDiff, System.currentTimeMillis() - ttl);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * The early returns below leave the daily count and the stored last record untouched, so a
     * filtered event is neither counted nor remembered.
     */
    private void onMonster(String atvityName, String lastAtvityName, int diff, long detal) {
        try {
            if (isWhiteActivity(atvityName)) return;
            // The last recorded event, stored as JSON with the keys a, la, diff, t and ttl by the
            // code at the end of this method.
            String jsonData = DataCenter.getString(KEY_LAST_MONSTER, "");
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                long lastTTL = Utils.getLongValue(jsonObject.optString("ttl"));

                //距离上一次怪异时长小于2s 认为同一次怪异
                if (Math.abs(System.currentTimeMillis() - lastTTL) < 2000) return;

                // 排除最后一次activity相同情况
                if (atvityName.equals(jsonObject.optString("a"))) return;

                String lastActivityName = jsonObject.optString("la");

                // 排除连续
                if (atvityName.equals(lastActivityName)) return;

                // 上一个页面不在白名单且与记录的上一个页面相同则跳过
                if(!isWhiteActivity(lastAtvityName) && lastAtvityName.equals(lastActivityName)) return;

            }
            // Counted before the threshold test, so the current event is part of the ratio.
            int count = addMonsterCount();
            int dayVideo = AdVideoHelper.getInstance().getDailyECPMCount();
            float cpmValue = AdVideoHelper.getInstance().getDailyECPMAVG();
            final int MONSTER_VALUE_DAYVIDEO = getMonsterVideo();
            final int MONSTER_VALUE_CPM = getMonsterCpm();
            final float MONSTER_VALUE_RADIO = getMonsterRatio();
            // Dividing is safe here because dayVideo is at least the video threshold, which is 10
            // or a positive configured value. With the defaults (10 videos, cpm 400, ratio 0.3),
            // 12 videos averaging 450 and 4 events give 4/12 ≈ 0.33, which reports; 3 events give
            // 0.25, which does not.
            if (dayVideo >= MONSTER_VALUE_DAYVIDEO && cpmValue >= MONSTER_VALUE_CPM && (float) count / (float) dayVideo > MONSTER_VALUE_RADIO) {
                reportMonster(RETRY_COUNT);
                UnityNative.OnEvent("REPORT_MONSTER:" + (count) + "_" + (dayVideo) + "_" + (cpmValue));
            }
            // 记录一次怪异

            JSONObject jsStatistics = new JSONObject();
            jsStatistics.put("a", atvityName);
            jsStatistics.put("la", lastAtvityName);
            jsStatistics.put("diff", diff + "");
            jsStatistics.put("t", detal + "");
            jsStatistics.put("ttl", System.currentTimeMillis() + "");
            UnityNative.OnEventString("SOFT_POP", jsStatistics.toString());
            DataCenter.putString(KEY_LAST_MONSTER, jsStatistics.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Resets the daily event count and the daily video statistics that feed the ratio, so a fresh
     * day of counting starts after each successful report.
     */
    private void clearMonster() {
        DataCenter.remove(KEY_MONSTER_DATE);
        DataCenter.remove(KEY_MONSTER_COUNT);
        AdVideoHelper.getInstance().clearDailyVideo();
    }

    /**
     * Skips when the last successful report lies within the report period in either direction.
     * Each failure retries after 3 seconds with one fewer attempt, so a start value of 3 allows 3
     * attempts at most.
     */
    public void reportMonster(final int retryCount) {
        long currentTimeMillis = ServiceManager.getService(TimeService.class).getCurrentTime();
        long reportTime = DataCenter.getLong(KEY_MONSTER_REPORT_TTL, 0L);
        if (Math.abs(reportTime - currentTimeMillis) < getReportPeriod()) return;
        Map<String, Object> params = new HashMap<>();
        this.postRequest(Constant.ACTION_AD_MONSTER_REPORT, params, new RequestHandler<AdMonsterConfig>() {
            @Override
            public void onPostRequestSuccess(String action, AdMonsterConfig data, String respData) {
                // The report response is itself a config; it replaces the current one and is
                // written back to the cache.
                AdMonsterService.this.config = data;
                AdMonsterService.this.restoreConfig();
                clearMonster();
                // The stored report time is updated only on success, so failed attempts do not
                // start the report period.
                DataCenter.putLong(KEY_MONSTER_REPORT_TTL, ServiceManager.getService(TimeService.class).getCurrentTime());
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String errMsg) {
                int nextRetryCount = retryCount - 1;
                if (nextRetryCount > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportMonster(nextRetryCount);
                        }
                    }, 3000);
                }
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String errMsg) {
                int nextRetryCount = retryCount - 1;
                if (nextRetryCount > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportMonster(nextRetryCount);
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * Keys the count by a yy-MM-dd string of the server-synced time; the first event on a new date
     * removes the old count, so it starts again at 1.
     */
    private static int addMonsterCount() {
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String savedDate = DataCenter.getString(KEY_MONSTER_DATE, null);
        if (!today.equals(savedDate)) {
            DataCenter.remove(KEY_MONSTER_COUNT);
        }
        int count = DataCenter.getInt(KEY_MONSTER_COUNT, 0) + 1;
        DataCenter.putString(KEY_MONSTER_DATE, today);
        DataCenter.putInt(KEY_MONSTER_COUNT, count);
        return count;
    }

    private boolean isWhiteActivity(String activityName) {
        if (TextUtils.isEmpty(activityName)) return false;
        for (String item : WHITE_ACTIVITYS) {
            if (activityName.startsWith(item)) return true;
        }
        return false;
    }

    /**
     * Each getter below falls back to its default when no config is loaded or the configured value
     * is not positive.
     */
    public int getMonsterVideo() {
        if (!isReady() || config.data.tvTimes <= 0)
            return 10;
        return config.data.tvTimes;
    }

    public int getMonsterCpm() {
        if (!isReady() || config.data.initCpm <= 0)
            return 400;
        return config.data.initCpm;
    }

    public float getMonsterRatio() {
        // Written as !(x > 0), so a NaN percentage also falls back to 0.3.
        if (!isReady() || !(config.data.percentage > 0))
            return 0.3f;
        return config.data.percentage;
    }

    public int getReportPeriod() {
        // The configured period is in minutes, so 30 becomes 1,800,000 ms; the default is 23
        // hours, 82,800,000 ms.
        if (!isReady() || config.data.reportPeriod <= 0)
            return 23 * 60 * 60 * 1000;
        return config.data.reportPeriod * 60 * 1000;
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_AD_MONSTER_CONFIG;
    }

    private boolean isReady() {
        return config != null && config.data != null;
    }

    public String getMonsterTip() {
        if (isReady())
            return config.data.message;
        return null;
    }

    public void onGameActivityResume(final Activity activity) {
        // The tip is delayed 1.5 seconds after resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMonsterTip(activity);
            }
        }, 1500);
    }

    private void showMonsterTip(Activity curAct) {
        try {
            // curAct is only checked for finishing; the popup itself goes on the activity held by
            // AdVideoHelper.mainActivity.
            if (!TextUtils.isEmpty(getMonsterTip()) && !hasShowTip && !curAct.isFinishing()) {
                if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) return;
                // Set before posting to the UI thread, so a second resume during the delay cannot
                // add a second popup.
                hasShowTip = true;
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout content = (FrameLayout) AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        content.addView(new TipPopup(AdVideoHelper.mainActivity.get(), content, getMonsterTip()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public void onGameActivityDestroyed() {
        hasShowTip = false;
    }
}
