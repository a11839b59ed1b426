/*
 * Loads and shows an AnyThink interstitial ad kept in one static field shared by all callers.
 * loadRewardAd creates and preloads the ad, while showInterstitial shows it when ready or else
 * installs a listener that shows it once loading finishes. Each setListener call replaces the
 * previous listener, so events reach the most recent caller's AdData and OnAdShowListner. cleanAT
 * drops the shared instance so the next call builds a new one.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public class ADActivityInterstitialManager {

    /**
     * Static, so the ad outlives any one Activity; it is created with whichever Activity first
     * needed it.
     */
    private static ATInterstitial mInterstitialAd;
    private String TAG = "ad_store";

    public static void loadRewardAd(Activity activity, AdData adData) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, AdID.getAdID(AdID.INTERSTITIAL));
            setListener(activity, false, adData, null);
            mInterstitialAd.load(activity);
        } else {
            if (!mInterstitialAd.isAdReady()) {
                mInterstitialAd.load(activity);
            }
        }
    }


    /**
     * Drops the shared ad; the next load or show call creates a fresh instance and sets its
     * listener.
     */
    public static void cleanAT() {
        mInterstitialAd = null;
    }

    private static void setListener(final Activity activity, final boolean isPlay, AdData adData, XSAdSdk.OnAdShowListner l) {
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // isPlay is true only when showInterstitial found no ready ad, so a plain preload
                // never shows the ad.
                if (isPlay && activity != null) {
                    showInterstitial(activity, adData, l);
                }

            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (l != null) l.error(adError.getCode(), adData);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                // Starts loading the next ad as soon as this one shows, so a later show call can
                // find one ready.
                mInterstitialAd.load(activity);
                if (l != null) {
                    if (atAdInfo != null) {
                        adData.setAdSourceId(atAdInfo.getAdsourceId());
                    }
                    l.adShow(adData);
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // Closing the ad counts as completion, so the listener is told to reward.
                if (l != null) l.reward(true, adData);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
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

    public static void showInterstitial(final Activity activity, AdData adData, XSAdSdk.OnAdShowListner l) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, AdID.getAdID(AdID.INTERSTITIAL));
        }
        if (mInterstitialAd.isAdReady()) {
            setListener(activity, false, adData, l);
            mInterstitialAd.show(activity);
        } else {
            //Try to load again.
            setListener(activity, true, adData, l);
            mInterstitialAd.load(activity);
        }
    }
}
