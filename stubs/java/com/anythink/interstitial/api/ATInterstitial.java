// Stand-in for AnyThink's com.anythink.interstitial.api.ATInterstitial: load() posts "loaded" to the main looper
// and makes the ad ready; show() of a ready ad posts show, video start, close (of a not-ready ad: video error).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATFullScreenAd;
import com.anythink.core.api.AdError;

public class ATInterstitial extends ATFullScreenAd {

    private static final int SHOW = 1;
    private static final int VIDEO_START = 2;
    private static final int CLOSE = 3;

    private volatile ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        load();
    }

    public void show(Activity activity) {
        play(SHOW, VIDEO_START, CLOSE);
    }

    @Override
    protected void dispatch(int event, ATAdInfo info) {
        ATInterstitialListener l = listener;
        if (l == null) {
            return;
        }
        switch (event) {
            case LOADED:
                l.onInterstitialAdLoaded();
                break;
            case SHOW:
                l.onInterstitialAdShow(info);
                break;
            case VIDEO_START:
                l.onInterstitialAdVideoStart(info);
                break;
            case CLOSE:
                l.onInterstitialAdClose(info);
                break;
            default:
                l.onInterstitialAdVideoError(new AdError(CODE_NOT_READY));
                break;
        }
    }
}
