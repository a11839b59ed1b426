/*
 * Coordinates the video ad managers. It preloads every manager when the game starts, chooses which
 * service handles a show request, and keeps eCPM running averages. For reward requests with
 * bidding open, getAdVideoService compares the top ready eCPM of the two reward services and the
 * full-video service, preloading any that sit idle. When another service wins, it detaches the
 * first reward service's pending caller. Reward services call onVideoPlay when playback starts,
 * which adds the eCPM to a lifetime average and a per-day average, both stored in DataCenter.
 * getAdVideoService returns a service only while the activity stored by onGameStart is alive.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.anythink.core.api.ATAdStatusInfo;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdVideoHelper {

    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";
    private static final String KEY_ECPM_AVG = "ECPM_AVG";
    private static AdVideoHelper adVideoHelper;
    /**
     * Weak, so the helper does not keep a finished activity in memory; reward listeners read it to
     * auto-show after a load.
     */
    public static WeakReference<Activity> mainActivity;
    private static final String KEY_DAILY_ECPM_COUNT = "ECPM_DAILY_COUNT";
    private static final String KEY_DAILY_ECPM_AVG = "ECPM_DAILY_AVG";
    private static final String KEY_DAILY_DATE = "ECPM_DAILY_DATE";
    /**
     * Turns the service time into the day key that checkDailyData compares.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    public static final String FAKE_FULL = "fakefull";

    public synchronized static AdVideoHelper getInstance() {
        if (adVideoHelper == null) {
            adVideoHelper = new AdVideoHelper();
        }
        return adVideoHelper;
    }

    /**
     * Warms up only the first reward service, before the game's main activity exists.
     */
    public void onSplashReady(Activity activity) {
        ADRewardManager.getInstance().loadRewardAd(activity, null);
    }

    public void onGameStart(Activity activity) {
        // Stored before the preloads, so reward listeners can auto-show once the game is running.
        mainActivity = new WeakReference<>(activity);
        //preload ad pools
        ADRewardManager.getInstance().loadRewardAd(activity, null);
        ADFullManager.getInstance().loadRewardAd(activity, null);
        ADRewardManager2.getInstance().loadRewardAd(activity, null);
        ADInterstitialManager.getInstance().loadRewardAd(activity, null);
        ADNativeManager.getInstance().loadRewardAd(activity, null);
        ADBannerManager.getInstance().loadBannerAd(activity);
        XSAdSdk.onGameStart();
    }

    /**
     * Non-reward types always go to the full-video manager, and with bidding closed reward
     * requests go to the first reward service. Returns null when no live activity is stored or
     * when anything throws, after logging the AdData as JSON. Example: reward1 0, reward2 5 and
     * full 3 choose reward2, and reward1 is cleared.
     */
    public IAdVideoService getAdVideoService(AdData data) {
        if(mainActivity != null && mainActivity.get() != null) {
            try {
                if (AdVideoHelper.REWARD_VIDEO.equals(data.getType())) {
                    if (!ServiceManager.getService(InitConfigService.class).isBiddingOpen()) {
                        return ADRewardManager.getInstance();
                    }
                    IAdVideoService rewardManager1 = ADRewardManager.getInstance();
                    IAdVideoService rewardManager2 = ADRewardManager2.getInstance();
                    IAdVideoService fullManager = ADFullManager.getInstance();
                    double reward1 = getEcpmAndCheckService(rewardManager1);
                    double reward2 = getEcpmAndCheckService(rewardManager2);
                    double full = getEcpmAndCheckService(fullManager);

                    // With neither reward service ready, the first one is kept even if full has an
                    // ad; it loads and auto-shows. Example: 0, 0 and full 4 still return reward1.
                    if (reward1 == 0 && reward2 == 0) {
                        return rewardManager1;
                    }
                    // Ties favour reward1, then reward2, over full.
                    if (reward1 >= reward2 && reward1 >= full) {
                        return rewardManager1;
                    } else if (reward2 >= reward1 && reward2 >= full) {
                        rewardManager1.clearPlay();
                        return rewardManager2;
                    } else {
                        rewardManager1.clearPlay();
                        return fullManager;
                    }
                } else {
                    return ADFullManager.getInstance();
                }
            } catch (Exception e) {
                XSSDKDebug.onError("ERROR_GETADSERVICE:" + JSON.toJSONString(data));
            }
        }
        return null;
    }

    /**
     * Gives the top ready ad's eCPM, or 0 when not ready, without top info, or without status. A
     * service that is neither ready nor loading gets preLoad, which also drops its pending caller.
     * A null status means no ad object exists yet, and nothing is loaded.
     */
    private double getEcpmAndCheckService(IAdVideoService videoService){
        ATAdStatusInfo statusInfo = videoService.checkAdStatus();
        // ready ad: report its eCPM; idle and not ready: start a new load
        if (statusInfo != null && statusInfo.isReady()) {
            if (statusInfo.getATTopAdInfo() != null) {
                return statusInfo.getATTopAdInfo().getEcpm();
            }
        } else {
            if (statusInfo != null && !statusInfo.isReady() && !statusInfo.isLoading()) {
                videoService.preLoad();
            }
        }
        return 0;
    }

    /**
     * Called by the reward listeners when playback starts; the eCPM is narrowed to float before
     * averaging.
     */
    public synchronized void onVideoPlay(double ecpm) {
        float pecpm = (float) ecpm;
        addNewECPM(pecpm);
        addDailyECPM(pecpm);
    }

    private void addNewECPM(float price) {
        int eccount = DataCenter.getInt(KEY_ECPM_COUNT, 0);
        float oldAvg = DataCenter.getFloat(KEY_ECPM_AVG, 0);
        if (price > 0) {
            // Incremental mean: a count of 3 with an average of 2.0 and a new price of 6.0 gives
            // (2.0*3 + 6.0)/4 = 3.0 and a count of 4. Prices of zero or below are skipped.
            float newAvg = (oldAvg * eccount + price) / (eccount + 1);
            DataCenter.putInt(KEY_ECPM_COUNT, eccount + 1);
            DataCenter.putFloat(KEY_ECPM_AVG, newAvg);
            // Passes the new count and average to DeepService after each counted play.
            ServiceManager.getService(DeepService.class).onKeyCPM(eccount + 1, newAvg);
        }
    }

    private void addDailyECPM(float price) {
        // Resets the counters first if the stored day differs, so this average covers today only.
        checkDailyData();
        int eccount = DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
        float oldAvg = DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0);
        if (price > 0) {
            float newAvg = (oldAvg * eccount + price) / (eccount + 1);
            DataCenter.putInt(KEY_DAILY_ECPM_COUNT, eccount + 1);
            DataCenter.putFloat(KEY_DAILY_ECPM_AVG, newAvg);
            // The day is stored only when a positive price is counted, so a day with no counted
            // plays keeps the old date and resets on the next check.
            DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        }
    }

    private synchronized void checkDailyData() {
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastDate = DataCenter.getString(KEY_DAILY_DATE, null);
        // A missing date (null) also resets; the date key is left for addDailyECPM to rewrite.
        if (!today.equals(lastDate)) {
            DataCenter.remove(AdVideoHelper.KEY_DAILY_ECPM_COUNT);
            DataCenter.remove(AdVideoHelper.KEY_DAILY_ECPM_AVG);
        }
    }

    public int getDailyECPMCount() {
        // Checks for a new day first, so a value left over from an earlier day reads as 0.
        checkDailyData();
        return DataCenter.getInt(AdVideoHelper.KEY_DAILY_ECPM_COUNT, 0);
    }

    public float getDailyECPMAVG() {
        checkDailyData();
        return DataCenter.getFloat(AdVideoHelper.KEY_DAILY_ECPM_AVG, 0);
    }

    public void clearDailyVideo() {
        // Removing the date as well makes the next checkDailyData reset again.
        DataCenter.remove(KEY_DAILY_DATE);
        DataCenter.remove(KEY_DAILY_ECPM_COUNT);
        DataCenter.remove(KEY_DAILY_ECPM_AVG);
    }
}
