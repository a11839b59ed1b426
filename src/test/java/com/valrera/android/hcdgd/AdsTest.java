/*
 * Robolectric tests of the ad entry points the game calls through XSAdSdk, under the init config
 * that has the 30-second reward interval. Setup syncs that config, starts the game Activity and
 * moves past earlier cooldowns. Each test shows an ad, by JSON request or by AdData, then checks
 * the game's messages, the callbacks logged by Calls, and the events and requests reaching the
 * test server. FailingAds replaces the ad network to drive the error and timeout paths.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.ADNativeManager;
import com.valrera.android.sdk.manager.ActiveHelper;
import com.valrera.android.sdk.manager.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSSdk;

import org.junit.Before;
import org.junit.Test;

/** Video ads, interstitials, the banner, the native ad and ad activity reports with the server's default config (bidding off). */
public class AdsTest extends AdTestBase {
    /**
     * Full-video request for source 2, the source expected in the interstitial_show event below.
     */
    private static final String FULL = "{\"ad_type\":\"full_video\",\"ad_source\":\"2\",\"ad_id\":\"2\"}";
    /**
     * Interstitial request for source 3, the source expected in its show event.
     */
    private static final String INTER = "{\"ad_type\":\"interstitial\",\"ad_source\":\"3\",\"ad_id\":\"3\"}";

    /**
     * The game Activity started in setup; it hosts activity ads and the banner container.
     */
    private Activity game;

    @Before
    public void startWithConfig() {
        syncInitConfig();
        game = startGame();
        // Needed by tests that call showAd directly; playReward repeats this step itself.
        afterCooldowns();
    }

    @Test
    public void rewardVideoPlaysThenCoolsDown() {
        playReward();
        assertEquals(1, count("ad_play"));
        // A second request right after the first falls inside the 30-second interval. The game
        // gets ad_cd and a toast with the 30 s countdown, and no new play starts.
        XSAdSdk.showAd(REWARD);
        awaitMessage("ad_cd");
        assertEquals("视频冷却中，冷却倒计时：30", message("toast").getString("msg"));
        assertEquals(1, count("ad_play"));
    }

    @Test
    public void rewardVideoClosedBeforeItsEndIsNotRewarded() {
        // Only the start counts: ad_play is sent but no ad_over, so no reward is given.
        showRewardClosedEarly();
        assertEquals(1, count("ad_play"));
        assertEquals(0, count("ad_over"));
    }

    @Test
    public void fullVideoPlaysThenAFakeFullInItsCooldown() {
        XSAdSdk.showAd(FULL);
        awaitMessage("ad_over");
        assertEquals(1, count("ad_play"));
        // A second full video inside its cooldown plays nothing, yet still answers ad_over and is
        // reported as a fakefull interstitial show.
        XSAdSdk.showAd(FULL);
        idle();
        assertEquals(2, count("ad_over"));
        assertEquals(1, count("ad_play"));
        awaitEvent("action=interstitial_show,source=2,ad_type=fakefull");
    }

    @Test
    public void interstitialShowsThenCoolsDown() {
        XSAdSdk.showAd(INTER);
        awaitMessage("ad_play");
        awaitEvent("action=interstitial_show,source=3,ad_type=interstitial");
        // Interstitials cool down too, so the second request is refused with ad_cd.
        XSAdSdk.showAd(INTER);
        awaitMessage("ad_cd");
        assertEquals(1, count("ad_play"));
    }

    @Test
    public void activityInterstitialShows() {
        Calls calls = new Calls();
        // Source 9 from ad() shows up in the server event.
        XSAdSdk.showActivityInterstitial(game, ad("interstitial"), calls);
        idle();
        // Only the play was logged, so neither an error nor a cooldown fired.
        assertEquals("play ", calls.log.toString());
        awaitEvent("action=interstitial_show,source=9,ad_type=interstitial");
    }

    @Test
    public void bannerShowsInTheAdContainerAtGameLoad() {
        XSSdk.onGameLoadOver();
        idle();
        RelativeLayout container = XSAdSdk.adContainer.get();
        // The container hangs on the game's content view and holds the banner as its first child.
        assertSame(game.findViewById(android.R.id.content), container.getParent());
        assertTrue(container.getChildAt(0) instanceof ATBannerView);
        awaitEvent("action=banner_show");
    }

    @Test
    public void nativeAdAfterARequest() {
        ADNativeManager manager = ADNativeManager.getInstance();
        // take what the preload left; the call that finds none makes a request
        while (manager.getNativeAd(game, 5) != null) {
            idle();
        }
        idle();
        // The request made by that empty call has now filled the cache.
        assertNotNull(manager.getNativeAd(game, 5));
    }

    @Test
    public void activeReportReachesTheServer() {
        ActiveHelper.onActive("ad7", "trans7", 15, "src7");
        // The report is posted to add/active/v2 with the phone id and each given field under its
        // own key, adn as a number.
        JSONObject body = awaitRequest("add/active/v2");
        assertEquals(UnityNative.getPhoneID(), body.getString("phoneId"));
        assertEquals("ad7", body.getString("adId"));
        assertEquals("trans7", body.getString("transId"));
        assertEquals("src7", body.getString("adSourceId"));
        assertEquals(15, body.getIntValue("adn"));
        // The same fields go to the event log in the order they were given.
        awaitEvent("action=ACTIVE_VIDEO,adId=ad7,transId=trans7,adSourceId=src7,adn=15");
    }

    @Test
    public void withoutBiddingTheFirstRewardPoolPlays() {
        // With bidding off, the second pool's higher eCPM is ignored and Reward1 still plays.
        ATAdInfo.ECPM.put("YOUR_REWARD2_PLACEMENT_ID", 900.0);
        playReward();
        awaitEvent("ad_video=Reward1");
    }

    @Test
    public void loadingErrorsWaitForTheTimeout() {
        Calls calls = new Calls();
        // Both loading-error codes are held back instead of failing at once.
        XSAdSdk.showAd(ad("reward_video"), calls, new FailingAds(XSAdSdk.LOADING_ERROR));
        XSAdSdk.showAd(ad("reward_video"), calls, new FailingAds(XSAdSdk.LOADING_ERROR_RELOAD));
        // At 4900 ms neither error has reached the callback, and at 5000 ms both have, so the
        // loading timeout is five seconds.
        idleFor(4900);
        assertEquals("", calls.log.toString());
        idleFor(100);
        assertEquals("error error ", calls.log.toString());
        awaitEvent("action=ad_timeout,source=9");
    }

    @Test
    public void anAdErrorFailsAtOnce() {
        Calls calls = new Calls();
        // Any other code, here 4001, reaches onAdError at once and is reported with that code.
        XSAdSdk.showAd(ad("reward_video"), calls, new FailingAds("4001"));
        idle();
        assertEquals("error ", calls.log.toString());
        awaitEvent("ec=4001");
        // No second error arrives once five seconds pass, so the failure is not reported twice.
        idleFor(5000);
        assertEquals("error ", calls.log.toString());
    }

    /**
     * Sets only the type and source 9, which the server events then echo.
     */
    private static AdData ad(String type) {
        AdData ad = new AdData();
        ad.setType(type);
        ad.setSource("9");
        return ad;
    }

    /** An ad network that answers a show with an error code and never plays. */
    private static class FailingAds implements IAdVideoService {
        private final String code;

        FailingAds(String code) {
            this.code = code;
        }

        @Override
        public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
            // Answers from inside showVideo, before anything plays.
            listner.error(code, adData);
        }

        @Override
        public ATAdStatusInfo checkAdStatus() {
            return null;
        }

        @Override
        public void clearPlay() {
        }

        @Override
        public void preLoad() {
        }

        @Override
        public String getVideoType() {
            return "Failing";
        }
    }

    /**
     * Logs each fired callback as a word plus a space, so a whole sequence compares as one string;
     * the ad-over callbacks are not logged.
     */
    private static class Calls implements XSAdSdk.VideoRewardCallback {
        /**
         * A StringBuffer is synchronized, so callbacks on any thread can append to it.
         */
        final StringBuffer log = new StringBuffer();

        @Override
        public void onAdPlay() {
            log.append("play ");
        }

        @Override
        public void onAdOver() {
        }

        @Override
        public void onAdOver(String sourceId) {
        }

        @Override
        public void onAdError() {
            log.append("error ");
        }

        @Override
        public void onAdCD() {
            log.append("cd ");
        }
    }
}
