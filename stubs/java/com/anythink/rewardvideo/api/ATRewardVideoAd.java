// Stand-in for AnyThink's com.anythink.rewardvideo.api.ATRewardVideoAd: load() posts "loaded" to the main looper
// and makes the ad ready; show() of a ready ad posts play start, reward, close (of a not-ready ad: play failed);
// with closedEarly (a test sets it) the user closes the video before its end: play start, close, no reward.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATFullScreenAd;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd extends ATFullScreenAd {

    private static final int PLAY_START = 1;
    private static final int REWARD = 2;
    private static final int CLOSED = 3;

    private volatile ATRewardVideoListener listener;
    public static volatile boolean closedEarly;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored, and onRewardedVideoAdPlayEnd is never called, unlike AnyThink's
     * SDK.
     */
    public void show(Activity activity) {
        if (closedEarly) {
            play(PLAY_START, CLOSED);
        } else {
            play(PLAY_START, REWARD, CLOSED);
        }
    }

    @Override
    protected void dispatch(int event, ATAdInfo info) {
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
}
