/*
 * Plays full-screen video ads through an AnyThink interstitial placement as an IAdVideoService,
 * held in a lazily created singleton. Loads start from loadRewardAd, preLoad or showFullVideo;
 * showFullVideo shows a ready ad or installs a listener that shows it as soon as loading
 * completes. Each load start records a timestamp so the loaded callback can report load time to
 * Unity. Every setListner call replaces the previous listener, which is how clearPlay detaches the
 * current caller.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

public class ADFullManager implements IAdVideoService {

    private static ADFullManager adManager;
    private ATInterstitial mInterstitialAd;
    /**
     * Start time of the load being timed, or 0 when none is; only the first of overlapping load
     * calls sets it.
     */
    private volatile long loadStart = 0;

    public static ADFullManager getInstance() {
        if (adManager == null) adManager = new ADFullManager();
        return adManager;
    }

    public void loadRewardAd(Activity activity, AdData adData) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, AdID.getAdID(AdID.FULL_VIDEO));
            setListner(false, adData, null);
            mInterstitialAd.load();
            onAdLoadStart();
        } else {
            if (!mInterstitialAd.isAdReady()) {
                mInterstitialAd.load();
                onAdLoadStart();
            }
        }
    }

    /**
     * Keeps the earliest start when loads overlap, e.g. calls at 1000 ms and 1500 ms leave
     * loadStart at 1000, so the reported time covers the whole wait.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
    }


    private void setListner(final boolean isPlay, AdData adData, XSAdSdk.OnAdShowListner l) {
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), adData, l);
                }
                // Reports the elapsed load time, e.g. loadStart 1000 and now 3500 give a trailing
                // 2500, then resets so the next load is timed fresh.
                UnityNative.OnEvent("ADLOAD_FULL_TIME:" + AdID.getAdID(AdID.FULL_VIDEO) + ":" + (System.currentTimeMillis() - loadStart));
                loadStart = 0;
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (l != null) l.error(adError.getCode(), adData);
                // Only errors that XSAdSdk.isMindError accepts reset the timer; otherwise the
                // start is kept, so a retry's time includes the failed attempt.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    loadStart = 0;
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (l != null) l.reward(true, adData);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                // Preloads the next ad as soon as this one starts playing so a later show can find
                // it ready.
                AdVideoHelper.getInstance().onVideoPlay(atAdInfo.getEcpm());
                mInterstitialAd.load();
                onAdLoadStart();
                if (l != null) {
                    if (atAdInfo != null) {
                        adData.setAdSourceId(atAdInfo.getAdsourceId());
                    }
                    l.startPlay(adData);
                }

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (l != null) l.error(adError.getCode(), adData);
            }
        });

    }


    public void showFullVideo(final Activity activity, AdData adData, XSAdSdk.OnAdShowListner l) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, AdID.getAdID(AdID.FULL_VIDEO));
        }
        if (mInterstitialAd.isAdReady()) {
            setListner(false, adData, l);
            mInterstitialAd.show(activity);
        } else {
            //Try to load again.
            setListner(true, adData, l);
            mInterstitialAd.load();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner l) {
        showFullVideo(activity, adData, l);
    }

    @Override
    public ATAdStatusInfo checkAdStatus() {
        if (mInterstitialAd != null) return mInterstitialAd.checkAdStatus();
        return null;
    }

    @Override
    public void clearPlay() {
        // Installs a listener with no data or callback, so events from an earlier show no longer
        // reach its caller.
        setListner(false, null, null);
    }

    @Override
    public void preLoad() {
        // Does nothing until the ad has been created by a load or show call.
        if (mInterstitialAd != null) {
            clearPlay();
            mInterstitialAd.load();
            onAdLoadStart();

        }
    }

    @Override
    public String getVideoType() {
        return "Full1";
    }

}
