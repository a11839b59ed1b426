/*
 * Manages the rewarded-video ad object for the second reward placement, whose id comes from
 * AdID.getReward2AdId with no per-channel override. It implements IAdVideoService and works the
 * same way as the first reward manager: preloads through loadRewardAd, and shows through
 * showRewardedVideo, loading first and auto-showing if needed. Each request installs a new
 * listener bound to the current caller, replacing the previous one. A shared loadStart stamp feeds
 * the load-duration event.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

public class ADRewardManager2 implements IAdVideoService {
    private ATRewardVideoAd mRewardVideoAd;
    private static ADRewardManager2 adManager = null;
    /**
     * Start time of the load being measured, 0 when idle; cleared on a completed load or on an
     * error code that XSAdSdk.isMindError accepts.
     */
    private volatile long loadStart = 0;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ADRewardManager2() {
    }

    public static ADRewardManager2 getInstance() {
        if (adManager == null) {
            adManager = new ADRewardManager2();
        }
        return adManager;
    }

    /**
     * With no ad object, creates one with a listener that won't auto-play and loads; otherwise
     * reloads only if nothing is ready, so a cached ad isn't replaced.
     */
    public void loadRewardAd(Activity mainActivtiy, AdData adData) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(mainActivtiy, AdID.getReward2AdId());
            setListner(false, adData, null);
            mRewardVideoAd.load();
            onAdLoadStart();
        } else {
            if (!mRewardVideoAd.isAdReady()) {
                mRewardVideoAd.load();
                onAdLoadStart();
            }
        }
    }

    /**
     * Only the first of overlapping loads sets the stamp, so the duration reported later spans
     * from the earliest unfinished load.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
    }

    private void setListner(final boolean isPlay, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            // Reward flag scoped to this listener, so a replacement listener never inherits an
            // earlier grant.
            private boolean rewarded;

            @Override
            public void onRewardedVideoAdLoaded() {
                // Only a showRewardedVideo call that found no ready ad sets isPlay, so the freshly
                // loaded ad is shown straight away if the main activity still exists; the nested
                // call swaps in a non-playing listener first.
                if (isPlay) {
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, onAdShowListner);
                    }
                }
                // Example: started at 2000 ms and loaded at 2600 ms sends a duration of 600 for
                // the second placement.
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + AdID.getReward2AdId() + ":" + (System.currentTimeMillis() - loadStart));
                loadStart = 0;
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (onAdShowListner != null) {
                    onAdShowListner.error(adError.getCode(), adData);
                }
                // For other codes the stamp stays, and the next load's time is measured from the
                // older start.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    loadStart = 0;
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                AdVideoHelper.getInstance().onVideoPlay(atAdInfo.getEcpm());
                // Queue up the next ad the moment this one begins, so it can be ready for the
                // following request; an existing start stamp is kept.
                mRewardVideoAd.load();
                onAdLoadStart();
                if (onAdShowListner != null) {
                    if (atAdInfo != null) {
                        adData.setAdSourceId(atAdInfo.getAdsourceId());
                    }
                    onAdShowListner.startPlay(adData);
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                if (onAdShowListner != null) {
                    onAdShowListner.error(adError.getCode(), adData);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                if (onAdShowListner != null) {
                    // Reports true only if onReward reached this listener before the close.
                    onAdShowListner.reward(rewarded, adData);
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                rewarded = true;
            }

        });
    }

    /**
     * Each call rebinds the listener to this caller; when nothing is ready, the playing listener
     * shows the ad after the load, or passes any load failure to this caller.
     */
    public void showRewardedVideo(Activity mainActivtiy, AdData adData, XSAdSdk.OnAdShowListner onAdShowListner) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(mainActivtiy, AdID.getReward2AdId());
        }
        if (mRewardVideoAd.isAdReady()) {
            setListner(false, adData, onAdShowListner);
            mRewardVideoAd.show(mainActivtiy);
        } else {
            setListner(true, adData, onAdShowListner);
            mRewardVideoAd.load();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity mainActivtiy, AdData adData, XSAdSdk.OnAdShowListner onAdShowListner) {
        showRewardedVideo(mainActivtiy, adData, onAdShowListner);
    }

    @Override
    public ATAdStatusInfo checkAdStatus() {
        // Returns null while the ad object is missing, which AdVideoHelper reads as not ready and
        // does not preload.
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.checkAdStatus();
        }
        return null;
    }

    @Override
    public void clearPlay() {
        // A listener without AdData or callback cuts off a caller that was routed to another
        // service, so later events from this ad go nowhere.
        setListner(false, null, null);
    }

    @Override
    public void preLoad() {
        if (mRewardVideoAd != null) {
            // Detach first so the reload can't auto-show or call back to an outdated caller.
            clearPlay();
            mRewardVideoAd.load();
            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
        // Label separating this service from the first reward service.
        return "Reward2";
    }
}
