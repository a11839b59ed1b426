/*
 * Shows ads for the game and reports their progress both to the game bridge and as analytics
 * events through UnityNative. Requests enter through showAd, which first applies per-type
 * cooldowns kept as static elapsedRealtime timestamps. It then sends interstitials to the
 * interstitial manager and other types to an IAdVideoService from AdVideoHelper. Listener
 * callbacks from those managers update the same timestamps and turn outcomes into
 * VideoRewardCallback calls. onGameStart, onGameLoadOver and onGameDestroyed manage a full-screen
 * layout on the main activity that hosts the banner.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.ADActivityInterstitialManager;
import com.valrera.android.sdk.manager.ADBannerManager;
import com.valrera.android.sdk.manager.ADInterstitialManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.IAdVideoService;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class XSAdSdk {

    /**
     * Held weakly so the overlay layout does not keep the activity alive; onGameStart sets it and
     * the banner calls read it.
     */
    public static WeakReference<RelativeLayout> adContainer;
    /**
     * Error codes treated as loading states rather than final failures; see isMindError.
     */
    public static final String LOADING_ERROR = "2005";
    public static final String LOADING_ERROR_RELOAD = "2008";
    private static final long AD_TIMEOUT = 1000 * 5;
    /**
     * Cooldown timestamps in elapsedRealtime milliseconds. onGameLoadOver sets the two full-video
     * ones. The others start at zero, so the first request passes unless its interval exceeds the
     * seconds since boot.
     */
    private static long lastInterShow;
    private static long lastFullPlay;
    private static long lastFakeFullPlay;
    private static long lastRewardPlay;

    /**
     * Bound when the class is initialized to the looper of whichever thread first loads XSAdSdk;
     * onGameStart adds views through it.
     */
    private static Handler mHandler = new Handler();



    /**
     * Wall-clock time of the last interstitial display, shared by both interstitial paths to
     * measure how long an ad stayed up.
     */
    private static long ADInterShowTime = 0;

    /**
     * reward also marks the end of a display: the video path reads its flag, and the interstitial
     * paths only use it to time the view.
     */
    public static interface OnAdShowListner {
        public void reward(boolean rewarded, AdData data);
        public void error(String ec, AdData data);
        public void startPlay(AdData data);
        public void adShow(AdData data);
        public void timeout(AdData data);
    }
    /**
     * Adds a watchdog. The constructor schedules timeout after AD_TIMEOUT, which is 5 s, on the
     * main looper, and the first reward, startPlay or non-loading error cancels it. Subclasses
     * must call super in those overrides or the timer stays armed; adShow does not cancel it.
     */
    public static class AdShowListenerTO implements OnAdShowListner{
        private Handler mHandler = new Handler(Looper.getMainLooper());
        public AdShowListenerTO(AdData adData){
            // The clock starts at construction, before the ad service is asked to show anything,
            // so setup time counts against the 5 s.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeout(adData);
                }
            }, AD_TIMEOUT);
        }
        @Override
        public void reward(boolean rewarded, AdData data) {
            // removeCallbacksAndMessages(null) clears everything on this listener's own handler,
            // which only ever holds the timeout.
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void error(String ec, AdData data) {
            // Loading codes 2005 and 2008 leave the timer running, so if no play or final error
            // follows within 5 s, timeout fires instead.
            if(XSAdSdk.isMindError(ec)) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void startPlay(AdData data) {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void adShow(AdData data) {}

        @Override
        public void timeout(AdData data) {}
    }

    public static void onGameStart(){
        // Each call adds another layout; nothing here removes an earlier one.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                        RelativeLayout adLayout = new RelativeLayout(AdVideoHelper.mainActivity.get());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // android.R.id.content is the activity's root FrameLayout, which is why
                        // FrameLayout.LayoutParams are used.
                        FrameLayout contentView = (FrameLayout) AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        contentView.addView(adLayout, layoutParams);
                        adContainer = new WeakReference<RelativeLayout>(adLayout);
                    }
                }catch (Exception e){
                    XSSDKDebug.onError("ERROR_BANNER");
                }
            }
        });
    }

    /**
     * 游戏界面加载完成，开始显示banner
     */
    public static void onGameLoadOver(){
        // Measures the full-video and FAKE_FULL cooldowns from game load rather than from boot.
        lastFullPlay = SystemClock.elapsedRealtime();
        lastFakeFullPlay = SystemClock.elapsedRealtime();
        // The banner shows only if onGameStart's posted runnable has already run and both the
        // activity and the layout are still reachable; otherwise this call does nothing.
        if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && adContainer !=null && adContainer.get() != null) {
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADBannerManager.getInstance().showBanner(0, AdVideoHelper.mainActivity.get(), adContainer.get());
                }
            });
        }
    }

    public static void onGameWindowShow(int id, int delaySec){

    }

    public static void onGameWindowClose(int id, int delaySec){

    }
    /**
     * show ad
     */
    public static void showAd(AdData adInfo, VideoRewardCallback callback, IAdVideoService service) {
        // One payload object is shared by every event of this ad, so fields added later, such as
        // ec and sourceid, also appear in any events sent after them.
        try {
            final JSONObject object = new JSONObject();
            object.put("source", adInfo.getSource());
            object.put("ad_type", adInfo.getType());
            object.put("ad_video", service.getVideoType());
            UnityNative.OnEventString("ad_show", object.toString());
            // A null main-activity reference throws here and lands in the outer catch, which
            // reports onAdError.
            service.showVideo(AdVideoHelper.mainActivity.get(), adInfo, new XSAdSdk.AdShowListenerTO(adInfo) {
                @Override
                public void reward(boolean rewarded, AdData data) {
                    super.reward(rewarded, data);
                    try {
                        // Every finished video, rewarded or not, restarts the full-video cooldown,
                        // but only reward videos restart the reward cooldown.
                        if(AdVideoHelper.REWARD_VIDEO.equals(adInfo.getType())){
                            lastRewardPlay = SystemClock.elapsedRealtime();
                        }
                        lastFullPlay = SystemClock.elapsedRealtime();
                        if(!rewarded) { // closed before the reward was earned
                            if(callback != null)
                                callback.onAdError();
                            return;
                        }
                        // Both onAdOver forms are called: the plain one first, then the one that
                        // carries the ad source id.
                        if(callback != null)
                            callback.onAdOver();
                        if(callback != null) {
                            callback.onAdOver(data.getAdSourceId());
                        }
                    } catch (Exception e) {}
                }
                @Override
                public void error(String ec, AdData data) {
                    super.error(ec, data);
                    try {
                        // Only final errors reach the caller; loading codes are left to the
                        // watchdog.
                        if(XSAdSdk.isMindError(ec)) {
                            if(callback!=null)
                                callback.onAdError();
                            object.put("ec", ec);
                            UnityNative.OnEventString("ad_error", object.toString());
                        }
                    } catch (Exception e) {}
                }
                @Override
                public void startPlay(AdData data) {
                    super.startPlay(data);
                    try {

                        if(callback != null) {
                            callback.onAdPlay();
                        }

                        try {
                            object.put("sourceid", data.getAdSourceId());
                        } catch (Exception ignore) {
                        }
                        UnityNative.OnEventString("ad_play", object.toString());
                        // Playback start, not completion, is what gets reported to
                        // TrackingIOHelper.
                        TrackingIOHelper.report(data.getSource(), data.getType(), data.getAdSourceId(), adInfo.isRedPacket());
                    } catch (Exception e) {}
                }

                @Override
                public void timeout(AdData data) {
                    // Reached only if nothing cancelled the watchdog within 5 s; the caller sees
                    // it as an ordinary error.
                    super.timeout(data);
                    try {
                        UnityNative.OnEventString("ad_timeout", object.toString());
                        if(callback != null)
                            callback.onAdError();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {
            // Covers failures that happen before the listener is attached; a null callback here is
            // swallowed.
            try {
                callback.onAdError();
            } catch (Exception e1) {}
        }
    }
    
    /**
     * Interstitial variant with no watchdog. The callback is not null-checked, which is why
     * tryShowFakeFull passes an empty implementation.
     */
    private static void showInterstitial(final AdData adInfo, final VideoRewardCallback callback) {
        try {
            final JSONObject object = new JSONObject();
            object.put("source", adInfo.getSource());
            object.put("ad_type", adInfo.getType());
            ADInterstitialManager.getInstance().showInterstitial(AdVideoHelper.mainActivity.get(), adInfo, new OnAdShowListner() {
                @Override
                public void reward(boolean rewarded, AdData data) {
                    // The view counts as real only if more than 1000 ms passed since adShow. Shown
                    // at t and closed at t+800 ms sends nothing; closed at t+1500 ms sends
                    // inter_real_show.
                    if(System.currentTimeMillis() - ADInterShowTime > 1000){
                        UnityNative.OnEventString("inter_real_show", object.toString());
                    }
                }
                @Override
                public void error(String ec, AdData data) {
                    try {
                        if(XSAdSdk.isMindError(ec)) {
                            callback.onAdError();
                            object.put("ec", ec);
                            UnityNative.OnEventString("interstitial_error", object.toString());
                        }
                    } catch (Exception e) {}
                }
                @Override
                public void startPlay(AdData data) {
                    
                }

                @Override
                public void adShow(AdData data) {
                    // Recorded before the type check so the close in reward can measure display
                    // time.
                    ADInterShowTime = System.currentTimeMillis();
                    try {
                        String type = data.getType();
                        // FAKE_FULL displays advance their own timestamp and never touch
                        // lastInterShow; either way the cooldown is counted from display, not from
                        // close.
                        if(AdVideoHelper.FAKE_FULL.equals(type)){
                            lastFakeFullPlay = SystemClock.elapsedRealtime();
                        }else{
                            lastInterShow = SystemClock.elapsedRealtime();
                        }
                        callback.onAdPlay();
                        try {
                            object.put("sourceid", data.getAdSourceId());
                        } catch (Exception ignore) {
                        }
                        UnityNative.OnEventString("interstitial_show", object.toString());
                    } catch (Exception e) {}
                }
                @Override
                public void timeout(AdData data) {

                }
            });
        } catch (Exception e) {
            try {
                callback.onAdError();
            } catch (Exception ex) {}
        }
    }

    /**
     * Seconds left in the reward-video cooldown: the interval minus whole seconds since the last
     * reward close. With an interval of 30 and 12,900 ms elapsed, integer division gives 12 and
     * the result is 18; zero or below means ready.
     */
    public static long getRewardCD(){
        return ServiceManager.getService(InitConfigService.class).getRewardAdInterval()
                - (SystemClock.elapsedRealtime() - lastRewardPlay) / 1000L;
    }
    /**
     * 检查广告cd
     */
    private static boolean checkAdCD(AdData adInfo, VideoRewardCallback callback) {
        // Returns false when the request must stop because its type is still cooling down, after
        // telling the callback. Types other than the three checked fall through to true, and so
        // does any exception, such as a missing InitConfigService, so the ad goes ahead.
        try {
            if(AdVideoHelper.REWARD_VIDEO.equals(adInfo.getType())){
                long cd = ServiceManager.getService(InitConfigService.class).getRewardAdInterval()
                        - (SystemClock.elapsedRealtime() - lastRewardPlay) / 1000L;
                if(cd > 0) {
                    // The reward branch also asks the game, through the bridge, to show a toast
                    // with the remaining seconds.
                    final JSONObject object = new JSONObject();
                    object.put("msg", "视频冷却中，冷却倒计时：" + cd);
                    BridgeHelper.getBridge().XSSdkCallback("toast", object.toString());
                    callback.onAdCD();
                    return false;
                }
                return true;
            }else if(AdVideoHelper.INTERSTITIAL.equals(adInfo.getType())){
                long cd = ServiceManager.getService(InitConfigService.class).getInterAdInterval()
                        - (SystemClock.elapsedRealtime() - lastInterShow) / 1000L;
                if(cd > 0){
                    callback.onAdCD();
                    try {
                        final JSONObject object = new JSONObject();
                        object.put("source", adInfo.getSource());
                        object.put("ad_type", adInfo.getType());
                        // An interstitial cooldown shows no toast; it is logged as an ad_error
                        // event carrying ec 0 and the remaining seconds.
                        object.put("ec", "0");
                        object.put("time", "" + cd);
                        UnityNative.OnEventString("ad_error", object.toString());
                    } catch (Exception e) {}
                    return false;
                }
                return true;
            }else if(AdVideoHelper.FULL_VIDEO.equals(adInfo.getType())){
                long cd = ServiceManager.getService(InitConfigService.class).getFullInterval()
                        - (SystemClock.elapsedRealtime() - lastFullPlay) / 1000L;
                if(cd > 0){
                    // A full video in cooldown is reported to the caller as finished rather than
                    // as a cooldown, and a FAKE_FULL interstitial may be shown in its place.
                    callback.onAdOver();
                    tryShowFakeFull(adInfo);
                    return false;
                }
                return true;
            }
        } catch (Exception ignore) {}
        return true;
    }

    private static void tryShowFakeFull(AdData adInfo) {
        // Goes on only when the FAKE_FULL cooldown has run out, measured from its last display or
        // from game load.
        long cd = ServiceManager.getService(InitConfigService.class).getFakeFullInterval()
                - (SystemClock.elapsedRealtime() - lastFakeFullPlay) / 1000L;
        if(cd > 0){
            return;
        }
        // Changes the caller's AdData in place; adShow reads this type to update lastFakeFullPlay.
        // Calling showInterstitial directly skips checkAdCD.
        adInfo.setType(AdVideoHelper.FAKE_FULL);
        showInterstitial(adInfo,new VideoRewardCallback() {
            @Override
            public void onAdPlay() {}
            @Override
            public void onAdOver() {}
            @Override
            public void onAdOver(String sourceId) {}
            @Override
            public void onAdError() {}
            @Override
            public void onAdCD() {}
        });

    }

    public static void showAd(String jsonString){
        try {
            // A parse failure is swallowed, so the game gets no callback at all for malformed
            // input.
            final JSONObject object = new JSONObject(jsonString);
            final AdData adInfo = new AdData();
            adInfo.setId(object.optString("ad_id"));
            adInfo.setType(object.optString("ad_type"));
            adInfo.setSource(object.optString("ad_source"));
            showAd(adInfo, new XSAdSdk.VideoRewardCallback() {
                @Override
                public void onAdPlay() {
                    // The callbacks echo the request JSON back to the game, except onAdCD, which
                    // sends the AdData serialized with fastjson.
                    BridgeHelper.getBridge().XSSdkCallback("ad_play", object.toString());
                }

                @Override
                public void onAdOver(String sourceId) {
                    
                }
                
                @Override
                public void onAdOver() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_over", object.toString());
                }

                @Override
                public void onAdError() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_error", object.toString());
                }

                @Override
                public void onAdCD() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_cd", JSON.toJSONString(adInfo));
                }
            });
        } catch (Exception e) {}
    }
    
    public static void showAd(AdData adInfo, VideoRewardCallback callback) {
        // The cooldown check comes first so a cooled-down request never reaches an ad manager;
        // interstitials then skip the video-service lookup.
        if(!checkAdCD(adInfo, callback)) {
            return;
        }
        if(AdVideoHelper.INTERSTITIAL.equals(adInfo.getType())){
            showInterstitial(adInfo, callback);
            return;
        }
        IAdVideoService service = AdVideoHelper.getInstance().getAdVideoService(adInfo);
        // No service matches this AdData, so the failure is logged and reported as an error.
        if(service == null) {
            XSSDKDebug.onError("ERROR_ADVIDEOSERVICE_NULL:" + JSON.toJSONString(adInfo));
            callback.onAdError();
            return;
        }
        showAd(adInfo, callback, service);
    }
    
    public static void onGameDestroyed(){
        // adContainer.get() may already be null if the layout was collected; it is passed on as
        // is.
        if(adContainer != null)
            ADBannerManager.getInstance().cleanBannerShow(adContainer.get());
    }

    /**
     * True for any code other than the two loading codes, including null.
     */
    public static boolean isMindError(String error){
        return !XSAdSdk.LOADING_ERROR.equals(error) && !XSAdSdk.LOADING_ERROR_RELOAD.equals(error);
    }
    
    /**
     * onAdOver() can arrive without an earlier onAdPlay when a full video is skipped for cooldown.
     */
    public interface VideoRewardCallback {
        void onAdPlay();
        void onAdOver();
        void onAdOver(String sourceId);
        void onAdError();
        void onAdCD();
    }
    
    /**
     * Same flow as showInterstitial, but for a caller-supplied activity through
     * ADActivityInterstitialManager. It does no cooldown check of its own and shares
     * ADInterShowTime and the interstitial timestamps.
     */
    public static void showActivityInterstitial(final Activity mainActivity,final AdData adInfo, final VideoRewardCallback callback){
        try {
            final JSONObject object = new JSONObject();
            object.put("source", adInfo.getSource());
            object.put("ad_type", adInfo.getType());
            ADActivityInterstitialManager.showInterstitial(mainActivity, adInfo, new OnAdShowListner() {
                @Override
                public void reward(boolean rewarded, AdData data) {
                    if(System.currentTimeMillis() - ADInterShowTime > 1000){
                        UnityNative.OnEventString("inter_real_show", object.toString());
                    }
                }
                @Override
                public void error(String ec, AdData data) {
                    try {
                        if(XSAdSdk.isMindError(ec)) {
                            callback.onAdError();
                            object.put("ec", ec);
                            UnityNative.OnEventString("interstitial_error", object.toString());
                        }
                    } catch (Exception e) {}
                }
                @Override
                public void startPlay(AdData data) {

                }

                @Override
                public void adShow(AdData data) {
                    ADInterShowTime = System.currentTimeMillis();
                    try {
                        String type = data.getType();
                        if(AdVideoHelper.FAKE_FULL.equals(type)){
                            lastFakeFullPlay = SystemClock.elapsedRealtime();
                        }else{
                            lastInterShow = SystemClock.elapsedRealtime();
                        }
                        callback.onAdPlay();
                        try {
                            object.put("sourceid", data.getAdSourceId());
                        } catch (Exception ignore) {
                        }
                        UnityNative.OnEventString("interstitial_show", object.toString());
                    } catch (Exception e) {}
                }
                @Override
                public void timeout(AdData data) {

                }
            });
        } catch (Exception e) {
            try {
                callback.onAdError();
            } catch (Exception ex) {}
        }
    }
}
