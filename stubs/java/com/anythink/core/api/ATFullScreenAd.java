// Part of the AnyThink stand-in: what its full-screen ads (ATRewardVideoAd, ATInterstitial) share. load() posts
// "loaded" to the main looper and makes the ad ready; play() of a ready ad posts its events, of a not-ready ad NOT_READY.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

public abstract class ATFullScreenAd {

    protected static final int LOADED = 0;
    protected static final int NOT_READY = -1;
    protected static final String CODE_NOT_READY = "4001"; // show() without a ready ad

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean loading;
    private volatile boolean ready;

    protected ATFullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        post(LOADED, null);
    }

    public boolean isAdReady() {
        return ready;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading, ready, ready ? new ATAdInfo(placementId) : null);
    }

    protected void play(int... events) {
        if (!ready) {
            post(NOT_READY, null);
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        for (int event : events) {
            post(event, info);
        }
    }

    private void post(final int event, final ATAdInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == LOADED) {
                    loading = false;
                    ready = true;
                }
                dispatch(event, info);
            }
        });
    }

    // calls the listener set when the event runs (the managers swap listeners)
    protected abstract void dispatch(int event, ATAdInfo info);
}
