package com.valrera.android.hcdgd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;

/** Helpers of the ad, ad-monster and deep-conversion tests. */
public abstract class AdTestBase extends SdkTestBase {
    /**
     * The ad_source "1" here is the source= that REWARD's events carry.
     */
    protected static final String REWARD = "{\"ad_type\":\"reward_video\",\"ad_source\":\"1\",\"ad_id\":\"1\"}";
    /**
     * Static, so it keeps growing across the tests of one run, while SystemClock starts again at
     * each test.
     */
    private static long clock;

    @Before
    public void resetEcpm() {
        // These statics outlive a test, so every test starts at ecpm 500 with no per-placement
        // ecpm.
        ATAdInfo.ecpm = 500.0;
        ATAdInfo.ECPM.clear();
    }

    /** XSBusi.checkService() fetches the configs once a process; waits until they are in, then forgets its requests. */
    protected static void syncConfig(Callable<Boolean> fetched) {
        XSBusi.checkService();
        waitFor("configs", fetched);
        // Cleared after the wait, so later request counts only see what the test itself causes.
        server.requests.clear();
    }

    /** check/conf in (adInterval 30). */
    protected static void syncInitConfig() {
        syncConfig(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServiceManager.getService(InitConfigService.class).getRewardAdInterval() == 30;
            }
        });
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The clock restarts at each test, the SDK's cooldown statics don't: go an hour past all earlier tests. */
    protected static void afterCooldowns() {
        // Example: the third call sets clock to 10800000; if uptime is 2000, the looper idles
        // 10798000 ms.
        clock += 3600000L;
        idleFor(clock - SystemClock.uptimeMillis());
    }

    /** The game asks for a reward video (out of any cooldown) and waits until it is over. */
    protected static void playReward() {
        afterCooldowns();
        // Taken before the show, so an ad_over from an earlier show does not end the wait.
        final int over = count("ad_over");
        XSAdSdk.showAd(REWARD);
        waitFor("ad_over", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("ad_over") > over;
            }
        });
    }

    /** The game asks for a reward video that the user closes before its end, and waits for the answer. */
    protected static void showRewardClosedEarly() {
        // Static, so the finally below puts it back even when the wait fails, or later tests would
        // close every video early.
        ATRewardVideoAd.closedEarly = true;
        try {
            XSAdSdk.showAd(REWARD);
            awaitMessage("ad_error");
        } finally {
            ATRewardVideoAd.closedEarly = false;
        }
    }

    /** How many messages with this action the game got. */
    protected static int count(String action) {
        int n = 0;
        // Iterating without the list's lock could throw ConcurrentModificationException if a
        // message is added meanwhile.
        synchronized (UnityPlayer.messages) {
            for (String text : UnityPlayer.messages) {
                // A message with no action gets null here and counts as no match.
                n += action.equals(JSON.parseObject(text).getString("action")) ? 1 : 0;
            }
        }
        return n;
    }

    /** How many xxl/mvt events on the server contain this text. */
    protected static int events(String part) {
        int n = 0;
        for (String event : server.events()) {
            // A substring match, so a part must not also occur inside other events.
            n += event.contains(part) ? 1 : 0;
        }
        return n;
    }

    protected static void awaitEvent(final String part) {
        waitFor("event " + part, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events(part) > 0;
            }
        });
    }

    /** Gives requests the SDK may still be sending time to arrive, before checking they did not. */
    protected static void settle() {
        try {
            // A real sleep, not idleFor: work on other threads does not move with the looper
            // clock. idle() then runs what they posted.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than cutting the wait short silently.
            throw new AssertionError(e);
        }
        idle();
    }
}
