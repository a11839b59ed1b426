/*
 * Exercises the SDK's red-packet and beans calls in XSBusiSdk against a started game and checks
 * three results: the JSON messages the SDK posts to the game, the requests the server receives,
 * and the balance from getBeansAmount. Each test first starts the game and waits until the red
 * packet config has loaded, then reads a packet's config as JSON by its source id. The network
 * type is set through Robolectric's ConnectivityManager shadow and the server clock through
 * TimeService, and the clock is reset in a finally so later tests see real time.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.TimeService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Red packets and the balance. Server items: 101 combine, 102 float, 103 cd reward, 104 red car. */
public class RedPacketTest extends SdkTestBase {

    @Test
    public void openAndClaimWithTheAd() {
        startGameWithRedPackets();
        JSONObject packet = redPacket(102);
        int value = packet.getIntValue("value");
        assertTrue(value >= 50 && value <= 200);
        // The ad claim is worth three times the base value, e.g. a value of 80 gives a videovalue
        // of 240.
        assertEquals(value * 3, packet.getIntValue("videovalue"));
        int before = XSBusiSdk.getBeansAmount();

        XSBusiSdk.onRedPacketOpen(packet.getString("configId"));
        // Passing true selects the ad value, so the reward and the sync below are both value * 3.
        XSBusiSdk.getRedPacketReward(packet.getString("configId"), true);

        JSONObject got = awaitMessage("redpacket_got");
        assertEquals(0, got.getIntValue("code"));
        assertEquals(value * 3, got.getIntValue("reward"));
        JSONObject sync = awaitMessage("beans_add_sync");
        assertEquals(value * 3, sync.getIntValue("addAmount"));
        // The balance goes up by exactly the reward: with before at 500 and a value of 80,
        // userAmount is 740.
        assertEquals(before + value * 3, sync.getIntValue("userAmount"));
        assertEquals(before + value * 3, XSBusiSdk.getBeansAmount());
    }

    @Test
    public void claimWithoutTheAdPaysTheValueOnce() {
        startGameWithRedPackets();
        JSONObject packet = redPacket(102);
        int before = XSBusiSdk.getBeansAmount();

        XSBusiSdk.getRedPacketReward(packet.getString("configId"), false);
        // The same configId is claimed twice without the ad, and only the first claim pays.
        XSBusiSdk.getRedPacketReward(packet.getString("configId"), false);

        // Running the main looper lets both results be posted; message returns the last
        // redpacket_got, which is the answer to the second claim.
        idle();
        JSONObject second = message("redpacket_got");
        assertTrue(second.getIntValue("code") != 0);
        assertEquals(0, second.getIntValue("reward"));
        // The balance rose by the plain value once, neither twice nor tripled.
        assertEquals(before + packet.getIntValue("value"), XSBusiSdk.getBeansAmount());
    }

    @Test
    public void closingCountsUntilNotCloseable() {
        startGameWithRedPackets();
        // the red car (104) may be closed once
        JSONObject first = redPacket(104);
        assertTrue(first.getBooleanValue("closeable"));
        // Closing uses up the one allowed close, so a fresh config read then reports closeable as
        // false.
        XSBusiSdk.onRedPacketClosed(first.getString("configId"));
        assertFalse(redPacket(104).getBooleanValue("closeable"));
    }

    @Test
    public void cooldownsCountFromTheLastOpening() {
        startGameWithRedPackets();
        XSBusiSdk.onRedPacketOpen(redPacket(102).getString("configId"));
        XSBusiSdk.onRedPacketOpen(redPacket(103).getString("configId"));
        XSBusiSdk.onRedPacketOpen(redPacket(104).getString("configId"));
        // Right after opening, each cooldown is at its full length in seconds.
        assertEquals(60, XSBusiSdk.getFloatRewardCD());
        assertEquals(300, XSBusiSdk.getCDRewardCD());
        assertEquals(600, XSBusiSdk.getRedCarCD());

        // the server's clock says 100 s later
        TimeService time = ServiceManager.getService(TimeService.class);
        try {
            // 100500 ms moves the server time 100.5 s ahead, and the half second keeps the
            // whole-second results steady while milliseconds pass between calls: 300 - 100.5
            // leaves 199.5, read as 200, and 60 - 100.5 is reported as 0, not negative.
            time.syncServerTime(System.currentTimeMillis() + 100500);
            assertEquals(0, XSBusiSdk.getFloatRewardCD());
            assertEquals(200, XSBusiSdk.getCDRewardCD());
            assertEquals(500, XSBusiSdk.getRedCarCD());
        } finally {
            // Resyncing to the local clock removes the offset even when an assertion above fails.
            time.syncServerTime(System.currentTimeMillis());
        }
    }

    @Test
    public void theDaysLimitCutsTheValue() {
        startGameWithRedPackets();
        // only this test claims 103 (100..300 a packet, 5000 a day)
        int total = 0;
        JSONObject packet = redPacket(103);
        // The loop ends once the config value drops to 0; 60 rounds are enough because even at the
        // minimum of 100 a packet the 5000 limit is reached after 50 claims.
        for (int i = 0; i < 60 && packet.getIntValue("value") > 0; i++) {
            assertTrue(packet.getIntValue("value") <= 300);
            total += packet.getIntValue("value");
            XSBusiSdk.getRedPacketReward(packet.getString("configId"), false);
            packet = redPacket(103);
        }
        // The sum hits the limit exactly, so the last packet was cut to what was left, e.g. 4850
        // already claimed turns a 300 packet into 150.
        assertEquals(5000, total);
        // Once the day's limit is spent, the ad value is 0 as well.
        assertEquals(0, packet.getIntValue("videovalue"));
    }

    @Test
    public void combineRewardsAreHarvestedOnWifiOnly() {
        startGameWithRedPackets();
        // Rewards cached before this test are part of the amount uploaded later.
        int left = ServiceManager.getService(GameDataService.class).getCachedRTReward();
        int before = XSBusiSdk.getBeansAmount();
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // On a mobile network the combine reward is still credited to the balance at once.
        int first = XSBusiSdk.getCombineReward();
        assertTrue(first >= 10 && first <= 50);
        assertEquals(before + first, XSBusiSdk.getBeansAmount());
        // Harvesting on mobile uploads nothing, so the reward stays cached and the second combine
        // adds to it.
        XSBusiSdk.harvest();
        int second = XSBusiSdk.getCombineReward();

        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // On Wi-Fi, harvest uploads the whole cache in one request.
        XSBusiSdk.harvest();

        JSONObject body = awaitRequest("red/beans");
        // The amount sums every cached part, e.g. left 0, first 20 and second 30 give 50.
        assertEquals(left + first + second, body.getIntValue("amount"));
        assertEquals(23, body.getIntValue("type"));
        // A single red/beans request shows that the mobile harvest sent nothing.
        assertEquals(1, server.requests("red/beans").size());
    }

    @Test
    public void rewardsThatFailToUploadStayCached() {
        startGameWithRedPackets();
        final GameDataService data = ServiceManager.getService(GameDataService.class);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // The server answers red/beans with this error code until forceAction is cleared.
        server.forceAction = "red/beans";
        server.forceCode = "100001";
        // The expected cache is the amount already cached plus one new combine reward.
        final int cached = data.getCachedRTReward() + XSBusiSdk.getCombineReward();
        XSBusiSdk.harvest();
        awaitRequest("red/beans");
        // After the failed upload the cached amount must return to the full sum; it is polled
        // because the upload is answered asynchronously.
        waitFor("the cache back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data.getCachedRTReward() == cached;
            }
        });

        server.forceAction = null;
        XSBusiSdk.harvest();
        // The retry sends the same total; a count of 2 waits for the second red/beans body.
        assertEquals(cached, awaitRequest("red/beans", 2).getIntValue("amount"));
        // A successful upload empties the cache.
        assertEquals(0, data.getCachedRTReward());
    }

    @Test
    public void balanceIsSyncedKeptAndSent() {
        startGame();
        // The account sync takes the balance as a string, and getBeansAmount reads it back as
        // 1234.
        XSBusi.syncUserAccount("1234");
        assertEquals(1234, XSBusiSdk.getBeansAmount());
        XSBusiSdk.getWithdrawRecord(0);
        // The withdraw record request carries the current balance.
        assertEquals(1234, awaitRequest("withdraw/list").getIntValue("amount"));

        // Afterwards the balance reads 1334, which is both 1234 + 100 and the second argument.
        XSBusi.onVideoRewardGet(100, 1334);
        assertEquals(1334, XSBusiSdk.getBeansAmount());
        // kept for the next start
        assertEquals(1334, new GameDataService().getAmount());
    }

    /** Starts the game, whose main Activity fetches red/config (once a day), and waits for it. */
    private void startGameWithRedPackets() {
        startGame();
        // Polls until source 101 has an item, which shows that red/config was fetched and parsed.
        waitFor("red/config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XSBusiSdk.getRedPacketItemBySource(101) != null;
            }
        });
    }

    private static JSONObject redPacket(int sourceId) {
        // The config comes back as a JSON string and is parsed on every read, so each call sees
        // the SDK's current value, closeable and videovalue.
        return JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(sourceId));
    }

    private static void setNetwork(int type, int subtype) {
        // The shadow is set on the ConnectivityManager of ValreRaApplication.mApplication, the
        // Application the SDK was started with.
        ConnectivityManager cm = (ConnectivityManager) ValreRaApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected; Wi-Fi callers pass 0 as the subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }
}
