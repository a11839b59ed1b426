// Stand-in for AnyThink's com.anythink.interstitial.api.ATInterstitial: load() posts "loaded" to the main looper
// and makes the ad ready; show() of a ready ad posts show, video start, close (of a not-ready ad: video error).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {

    private static final int LOADED = 0;
    private static final int SHOW = 1;
    private static final int VIDEO_START = 2;
    private static final int CLOSE = 3;
    private static final int VIDEO_ERROR = 4;
    private static final String CODE_NOT_READY = "4001"; // show() without a ready ad

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ATInterstitialListener listener;
    private volatile boolean loading;
    private volatile boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        post(LOADED, null);
    }

    public void load(Context context) {
        load();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            post(VIDEO_ERROR, null);
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        post(SHOW, info);
        post(VIDEO_START, info);
        post(CLOSE, info);
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading, ready, ready ? new ATAdInfo(placementId) : null);
    }

    // the listener is read when the callback runs
    private void post(final int event, final ATAdInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == LOADED) {
                    loading = false;
                    ready = true;
                }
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
        });
    }
}
