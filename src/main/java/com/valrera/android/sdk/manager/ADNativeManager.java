/*
 * Keeps one native ad loader for the whole process and hands out a cached ad when one is ready.
 * The loader's width is the screen width and its height is a fixed fraction of the screen height.
 * Both loadRewardAd and getNativeAd create the loader on first use through initNewNativeAd, and
 * each starts a new request when no ad is cached. Each ad handed out gets the shared event
 * listener. On impression, that listener requests the next ad and sends a native_show event tagged
 * with the source recorded when the ad was handed out.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ADNativeManager {

    /**
     * Single instance, created on the first getInstance call.
     */
    private static ADNativeManager adManager = null;
    private ATNative mATNative;
    /**
     * Height in pixels passed to the loader, written by initNewNativeAd; it reads 0 until the
     * first loader is built.
     */
    public static int NATIVE_AD_HEIGHT = 0;
    /**
     * Load results are not forwarded anywhere, so callers learn about a ready ad only by polling
     * getNativeAd.
     */
    private ATNativeNetworkListener mATNativeListener = new ATNativeNetworkListener() {
        @Override
        public void onNativeAdLoaded() {
        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
        }
    };
    private String TAG = "ad_store";

    public static ADNativeManager getInstance() {
        if (adManager == null) {
            adManager = new ADNativeManager();
        }
        return adManager;
    }

    /**
     * Requests only when there is no loader yet or the loader has no cached ad, so repeated calls
     * don't pile up requests over a ready ad; adData is ignored.
     */
    public void loadRewardAd(Activity mainActivtiy, AdData adData) {
        if (mATNative == null) {
            initNewNativeAd(mainActivtiy);
            // initNewNativeAd always assigns mATNative, so the request can follow directly.
            mATNative.makeAdRequest();
        } else {
            if (mATNative.getNativeAd() == null) {
                mATNative.makeAdRequest();
            }
        }
    }

    private void initNewNativeAd(Activity mainActivtiy) {
        // The loader must exist before setLocalExtra below can attach the size hints.
        mATNative = new ATNative(mainActivtiy, AdID.getAdID(AdID.NATIVE_AD), mATNativeListener);
        Context context = ValreRaApplication.mApplication;
        Map<String, Object> localParam = new HashMap<String, Object>();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        localParam.put("key_width", width);
        // Example: a screen 2800 pixels high gives 2800 / 2.8 = 1000; the float result is
        // truncated to int.
        NATIVE_AD_HEIGHT = (int) (height / 2.8f);
        localParam.put("key_height", NATIVE_AD_HEIGHT);
        mATNative.setLocalExtra(localParam);
    }

    /**
     * Returns the cached ad with the impression listener attached and records source for
     * reporting; with nothing cached it starts a request and returns null, so the caller has to
     * try again later.
     */
    public NativeAd getNativeAd(Activity mainActivtiy, int source) {
        if (mATNative == null) {
            initNewNativeAd(mainActivtiy);
        }
        NativeAd nativeAd = mATNative.getNativeAd();
        if (nativeAd != null) {
            nativeAd.setNativeEventListener(mNativeEventListener);
            // Overwritten on each successful hand-out, so an impression is reported with the
            // source of the most recent call.
            this.source = source;
            return nativeAd;
        } else {
            mATNative.makeAdRequest();
        }
        return null;
    }

    private ATNativeEventListener mNativeEventListener = new ATNativeEventListener() {
        @Override
        public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
            // Ask for the replacement as soon as one ad is shown, so a later getNativeAd is likely
            // to find one cached.
            mATNative.makeAdRequest();
            // Any failure while building or sending the event is dropped, so the callback never
            // throws.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("source", source);
                jsonObject.put("ad_type", "native");
                // Guarded on its own so that a failure reading the source id still sends the
                // event, just without sourceid.
                try {
                    jsonObject.put("sourceid", atAdInfo.getAdsourceId());
                } catch (Exception e) {
                }
                UnityNative.OnEventString("native_show", jsonObject.toString());
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {

        }

        @Override
        public void onAdVideoStart(ATNativeAdView atNativeAdView) {

        }

        @Override
        public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

        }

        @Override
        public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {

        }
    };
    /**
     * Last source given to getNativeAd; read by the impression callback.
     */
    private int source = 0;


}
