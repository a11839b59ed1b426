/*
 * Exercises config syncing against the test server. It covers checkService updating and persisting
 * every config, the BaseService rules (a server error code keeps defaults and is not retried, a
 * check/conf answer is always applied, a network failure is tried three times), and the daily
 * bonus config being fetched again when its stored timestamp is from another day. Persistence is
 * checked through new service instances, which start from whatever DataCenter holds under the
 * class-name keys.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrera.android.sdk.bean.DailyBonusConfigBean;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.service.AdMonsterService;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.InitConfigService;

import gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Config sync and the daily bonus, and the BaseService rules. checkService runs once per
 * process, so only its test uses ServiceManager's services; the others take new ones, as a new start does.
 */
public class ConfigTest extends SdkTestBase {

    @Test
    public void checkServiceFetchesAndKeepsEveryConfig() throws Exception {
        startGame();
        // These are the same instances checkService updates, so they can be polled after the sync.
        final InitConfigService init = ServiceManager.getService(InitConfigService.class);
        final DeepService deep = ServiceManager.getService(DeepService.class);
        final AdMonsterService monster = ServiceManager.getService(AdMonsterService.class);
        // These asserts pin the defaults before the sync, so each change below is attributable to
        // it.
        assertTrue(XSBusiSdk.isBonusShow());
        assertEquals("50元", XSBusiSdk.getBonusAmount());
        assertEquals(0, init.getRewardAdInterval());
        assertFalse(init.getRankingOpen());
        assertEquals(DeepService.DEEP_MODE_NONE, deep.getDeepMode());
        assertEquals(10, monster.getMonsterVideo());
        // The server flips bonusOpen before the sync, so the sync must bring back false.
        server.initConfig.put("bonusOpen", false);
        // a withdraw refunded while the game was away
        GameServer.Refund refund = new GameServer.Refund();
        refund.id = 9;
        refund.amount = "2000";
        refund.returnd = true;
        server.refunds.add(refund);
        // The account starts at 100 beans, so a single credit of the 2000 refund gives 2100.
        XSBusi.syncUserAccount("100");

        XSBusi.checkService();

        // The configs arrive asynchronously, so the wait lasts until all four have changed.
        waitFor("every config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "88元".equals(XSBusiSdk.getBonusAmount()) && monster.getMonsterVideo() == 5
                        && deep.getDeepMode().equals(DeepService.DEEP_MODE_LEVEL) && init.getRankingOpen();
            }
        });
        assertFalse(XSBusiSdk.isBonusShow());
        assertEquals(30, init.getRewardAdInterval());
        // kept for the next start
        assertEquals(30, new InitConfigService().getRewardAdInterval());
        assertEquals("88元", new BonusService().getBonusValue());
        // the refund is credited once
        awaitMessage("beans_add_sync");
        // The pause and idle leave time for a duplicate credit to land; the total must still be
        // exactly 100 + 2000 = 2100.
        Thread.sleep(500);
        idle();
        assertEquals(2100, XSBusiSdk.getBeansAmount());
    }

    @Test
    public void aServerErrorKeepsTheDefaultsButCheckConfIsAlwaysTaken() throws Exception {
        // DataCenter keys the stored bonus config by the bean's class string; removing it makes
        // the fallback visible.
        String key = DailyBonusConfigBean.class.toString();
        DataCenter.remove(key);
        server.forceAction = "dividend/config";
        server.forceCode = "100001";
        BonusService bonus = new BonusService();
        bonus.checkConfigUpdate();
        awaitRequest("dividend/config");
        // This gives any retry time to reach the server before the request count is checked.
        Thread.sleep(300);
        idle();
        assertEquals("50元", bonus.getBonusValue());
        assertNull(DataCenter.getString(key, null));
        // a server error is not retried
        assertEquals(1, server.requests("dividend/config").size());

        // check/conf's answer counts whatever its code: its fields (none here) replace the defaults
        DataCenter.remove(InitConfig.class.toString());
        server.forceAction = "check/conf";
        final InitConfigService init = new InitConfigService();
        assertTrue(init.isBannerOpen());
        init.checkConfigUpdate();
        // The forced answer has no fields, so applying it turns the banner flag off.
        waitFor("check/conf taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !init.isBannerOpen();
            }
        });
    }

    @Test
    public void aNetworkFailureIsTriedThreeTimes() throws Exception {
        new Unreachable().checkConfigUpdate();
        awaitRequest("no/such/config", 3);
        // After a pause there must still be exactly three attempts, not a fourth.
        Thread.sleep(300);
        idle();
        assertEquals(3, server.requests("no/such/config").size());
    }

    @Test
    public void aBonusConfigFromAnotherDayIsFetchedAgain() {
        String key = DailyBonusConfigBean.class.toString();
        long now = System.currentTimeMillis();
        // Today's stored config must not cause a fetch; the final request count of 1 proves this.
        DataCenter.putString(key, bonusConfig(now));
        new BonusService().checkConfigUpdate();

        // 86400000 ms is 24 hours, which dates the stored config to the previous day.
        DataCenter.putString(key, bonusConfig(now - 86400000L));
        final BonusService yesterdays = new BonusService();
        // The stored ultimateAmount of 66 is read back with the unit appended.
        assertEquals("66元", yesterdays.getBonusValue());
        yesterdays.checkConfigUpdate();
        waitFor("today's config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "88元".equals(yesterdays.getBonusValue());
            }
        });
        // today's kept config was not fetched again
        assertEquals(1, server.requests("dividend/config").size());
    }

    /** A config service whose action the server does not have (HTTP 404). */
    public static class Unreachable extends BaseService<BaseRespBean> {
        @Override
        protected String getRequestAction() {
            // The server has no handler for this action, so every attempt fails at the transport
            // level.
            return "no/such/config";
        }
    }

    private static String bonusConfig(long timeStamp) {
        // This is the stored response shape: code "0", timeStamp in epoch milliseconds and
        // data.ultimateAmount, from which getBonusValue reads "66元".
        return "{\"code\":\"0\",\"timeStamp\":" + timeStamp + ",\"data\":{\"ultimateAmount\":\"66\"}}";
    }
}
