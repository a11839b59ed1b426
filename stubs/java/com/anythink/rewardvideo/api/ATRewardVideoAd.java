// Stand-in for AnyThink's com.anythink.rewardvideo.api.ATRewardVideoAd: load() posts "loaded" to the main looper
// and makes the ad ready; show() of a ready ad posts play start, reward, close (of a not-ready ad: play failed).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {

    private static final int LOADED = 0;
    private static final int PLAY_START = 1;
    private static final int REWARD = 2;
    private static final int CLOSED = 3;
    private static final int PLAY_FAILED = 4;
    private static final String CODE_NOT_READY = "4001"; // show() without a ready ad

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ATRewardVideoListener listener;
    private volatile boolean loading;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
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

    public void show(Activity activity) {
        if (!ready) {
            post(PLAY_FAILED, null);
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        post(PLAY_START, info);
        post(REWARD, info);
        post(CLOSED, info);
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
                ATRewardVideoListener l = listener;
                if (l == null) {
                    return;
                }
                switch (event) {
                    case LOADED:
                        l.onRewardedVideoAdLoaded();
                        break;
                    case PLAY_START:
                        l.onRewardedVideoAdPlayStart(info);
                        break;
                    case REWARD:
                        l.onReward(info);
                        break;
                    case CLOSED:
                        l.onRewardedVideoAdClosed(info);
                        break;
                    default:
                        l.onRewardedVideoAdPlayFailed(new AdError(CODE_NOT_READY), null);
                        break;
                }
            }
        });
    }
}
