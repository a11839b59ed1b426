/*
 * Runs reward-video tests with bidding switched on in the test server's init config. Each test
 * checks which ad pool is chosen from per-placement eCPM values in the ATAdInfo table. It raises
 * one placement above the default set in AdTestBase, then waits for the ad_video event naming the
 * pool played.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;

import com.anythink.core.api.ATAdInfo;

import org.junit.Before;
import org.junit.Test;

/** Bidding on (check/conf biddingOpen, fetched once a process): the ready pool with the highest eCPM plays a reward video. */
public class AdBiddingTest extends AdTestBase {

    @Before
    public void startWithBidding() {
        server.initConfig.put("biddingOpen", true);
        syncInitConfig();
        startGame();
    }

    @Test
    public void theSecondRewardPoolWithTheHighestEcpmPlays() {
        ATAdInfo.ECPM.put("YOUR_REWARD2_PLACEMENT_ID", 900.0);
        playReward();
        awaitEvent("ad_video=Reward2");
    }

    @Test
    public void theSecondRewardPoolClosedBeforeItsEndIsNotRewarded() {
        ATAdInfo.ECPM.put("YOUR_REWARD2_PLACEMENT_ID", 900.0);
        // Clears earlier cooldowns, which playReward does by itself but showRewardClosedEarly does
        // not.
        afterCooldowns();
        showRewardClosedEarly();
        awaitEvent("ad_video=Reward2");
        assertEquals(0, count("ad_over"));
    }

    @Test
    public void theFullPoolWithTheHighestEcpmPlays() {
        ATAdInfo.ECPM.put("YOUR_REWARD2_PLACEMENT_ID", 700.0);
        ATAdInfo.ECPM.put("YOUR_FULL_PLACEMENT_ID", 900.0);
        playReward();
        awaitEvent("ad_video=Full1");
    }
}
