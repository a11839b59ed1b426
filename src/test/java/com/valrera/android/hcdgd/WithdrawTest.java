/*
 * Exercises the v3 withdraw flow of XSBusiSdk against the test GameServer, reading each answer
 * from the "withdraw" message sent to UnityPlayer and each outgoing call from the server's request
 * log. A typical test sets a balance with syncUserAccount, fetches the v4 config through
 * newDayConfig, then calls withdraw(id); withdrawBeforeTheConfigRefreshesItThenPays shows that a
 * withdraw made before the config is kept is refused with 1002 and a refresh. The other tests
 * cover local refusals that never reach the server, server errors, the mapping of record statuses,
 * the red dot, refund crediting and the older v2 config.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenbedex.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** Withdraws (v3) and the old withdraw config. Server items (v3): 1 once 3000, 2 thrice 5000, 3 10000, 4 50000. */
public class WithdrawTest extends SdkTestBase {

    /**
     * Runs before every test: the game is started and the registered flag is set, which withdraw
     * checks before anything else (notBoundAsksForWeChat clears it again).
     */
    @Before
    public void startBoundGame() {
        startGame();
        UnityNative.onRegisterSuccess();
    }

    @Test
    public void withdrawPaysFromTheBalance() {
        // Index 2 is item id 3, the 10000-bean item that most tests withdraw.
        JSONArray items = newDayConfig().getJSONArray("withdrawConfigs");
        assertEquals(4, items.size());
        assertEquals(10000, items.getJSONObject(2).getIntValue("redBeans"));
        // 12000 covers item 3, so the balance afterwards is 12000 - 10000 = 2000, both in the sync
        // message and in the SDK.
        XSBusi.syncUserAccount("12000");

        assertEquals(0, withdraw(3).getIntValue("code"));

        JSONObject body = server.lastBody("withdraw");
        // The request carries the item id as n and the balance before the withdraw as amount.
        assertEquals(3, body.getIntValue("n"));
        assertEquals(14, body.getIntValue("types"));
        assertEquals(12000, body.getIntValue("amount"));
        assertFalse(body.getString("blackBox").isEmpty());
        JSONObject sync = message("beans_add_sync");
        assertEquals(-10000, sync.getIntValue("addAmount"));
        assertEquals(2000, sync.getIntValue("userAmount"));
        assertEquals(2000, XSBusiSdk.getBeansAmount());
    }

    @Test
    public void notBoundAsksForWeChat() {
        // With the registered flag false, withdraw answers 1007 and sends no request.
        commonPrefs().edit().putBoolean(UnityNative.KEY_HAS_REGISTER, false).commit();
        assertEquals(1007, withdraw(3).getIntValue("code"));
        assertTrue(server.requests("withdraw").isEmpty());
    }

    @Test
    public void noBlackBoxYetIsRefused() throws Exception {
        // the anti-fraud SDK as before its init (which getNewWithdrawConfig does)
        Field blackBox = FMAgent.class.getDeclaredField("blackBox");
        // The field is private and static, so it is opened by reflection and read and written with
        // a null target.
        blackBox.setAccessible(true);
        Object kept = blackBox.get(null);
        blackBox.set(null, "");
        try {
            assertEquals(1001, withdraw(3).getIntValue("code"));
        } finally {
            // The saved blackBox is put back even if the assert fails, so later tests still see an
            // initialised value.
            blackBox.set(null, kept);
        }
        assertTrue(server.requests("withdraw").isEmpty());
    }

    @Test
    public void shortBalanceIsRefusedLocally() {
        newDayConfig();
        // 9999 is one bean short of item 3's 10000, so the check is made locally: 1005 and no
        // request.
        XSBusi.syncUserAccount("9999");
        assertEquals(1005, withdraw(3).getIntValue("code"));
        assertTrue(server.requests("withdraw").isEmpty());
    }

    @Test
    public void unknownItemRefreshesTheConfig() {
        newDayConfig();
        // Id 99 is not among the config's items 1 to 4, so the answer is 1002 with refresh set.
        JSONObject result = withdraw(99);
        assertEquals(1002, result.getIntValue("code"));
        assertTrue(result.getBooleanValue("refresh"));
        assertTrue(server.requests("withdraw").isEmpty());
    }

    @Test
    public void withdrawBeforeTheConfigRefreshesItThenPays() {
        // Only the anti-fraud init runs here, with no config fetch, so the first withdraw finds no
        // config, answers 1002 with a refresh, and exactly one v4 fetch follows.
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        JSONObject early = withdraw(3);
        assertEquals(1002, early.getIntValue("code"));
        assertTrue(early.getBooleanValue("refresh"));
        assertEquals(1, server.requests("withdraw/config/v4").size());
        XSBusi.syncUserAccount("12000");
        assertEquals(0, withdraw(3).getIntValue("code"));
    }

    @Test
    public void usedUpItemIsRefusedAfterTheRefresh() {
        newDayConfig();
        // Item 1 costs 3000 and can be taken once, so 10000 pays for the first withdraw and the
        // second one is refused with 1003 by the refreshed config.
        XSBusi.syncUserAccount("10000");
        assertEquals(0, withdraw(1).getIntValue("code"));
        // the config refreshed after the withdraw says none left
        assertEquals(1003, withdraw(1).getIntValue("code"));
        assertEquals(1, server.requests("withdraw").size());
    }

    @Test
    public void serverErrorsAnswer1006() {
        newDayConfig();
        XSBusi.syncUserAccount("12000");
        // accepted, waiting: the server's balance is taken
        server.withdrawPending = true;
        JSONObject pending = withdraw(3);
        assertEquals(1006, pending.getIntValue("code"));
        assertTrue(pending.getBooleanValue("refresh"));
        assertEquals(2000, XSBusiSdk.getBeansAmount());

        XSBusi.syncUserAccount("20000");
        // forceAction and forceCode make the server answer the withdraw with that error code:
        // 100008 yields a refresh, while 100003 yields 1006 without one, and the 20000 balance is
        // left as it is.
        server.forceAction = "withdraw";
        server.forceCode = "100008";
        assertTrue(withdraw(3).getBooleanValue("refresh"));
        server.forceCode = "100003";
        JSONObject other = withdraw(3);
        assertEquals(1006, other.getIntValue("code"));
        assertFalse(other.getBooleanValue("refresh"));
        assertEquals(20000, XSBusiSdk.getBeansAmount());
    }

    @Test
    public void recordStatusesAreMapped() {
        // server records 1..3 have statuses 4, 11, 0; add 5, 3, 10, 1
        for (int status : new int[] {5, 3, 10, 1}) {
            GameServer.Record record = new GameServer.Record();
            // The new records continue the server's id sequence after its three records, so the
            // ids stay unique.
            record.id = server.nextRecordId++;
            record.amount = "1";
            record.status = status;
            server.records.add(record);
        }
        XSBusiSdk.getWithdrawRecord(0);

        // newest first: 1, 10, 3, 5, 0, 11, 4
        assertEquals(Arrays.asList(1, 2, 6, 2, 6, 2, 2), JSONPath.eval(awaitMessage("withdraw_record"), "$.data.status"));
    }

    @Test
    public void redotShowsWhenALimitedItemIsLeftAndAffordable() {
        // Item 1 is marked used up on the server before the config is fetched, so the fetched
        // config already shows it.
        server.v3Items.get(0).residue = 0;
        newDayConfig();
        // item 1 (3000) used up, item 2 (5000) not affordable, item 3 (type 0) does not count
        XSBusi.syncUserAccount("4999");
        // The threshold is item 2's price of 5000: 4999 hides the red dot and 5000 shows it.
        assertFalse(XSBusiSdk.isWithdrawRedotShow());
        XSBusi.syncUserAccount("5000");
        assertTrue(XSBusiSdk.isWithdrawRedotShow());
    }

    @Test
    public void refundsAreCreditedAndCleaned() {
        // Refund 7 (2000) is marked returned and refund 8 (500) is not; both ids go to
        // withdraw/back/clean, but only the 2000 is credited, giving 100 + 2000 = 2100.
        server.refunds.add(refund(7, "2000", true));
        server.refunds.add(refund(8, "500", false));
        XSBusi.syncUserAccount("100");

        // as at the next start: the service checks /withdraw/back with its first config check
        new WithdrawServiceV3().checkConfigUpdate();

        assertEquals(2, awaitRequest("withdraw/back/clean").getJSONArray("withdraws").size());
        assertEquals(2000, awaitMessage("beans_add_sync").getIntValue("addAmount"));
        assertEquals(2100, XSBusiSdk.getBeansAmount());
    }

    @Test
    public void oldWithdrawConfig() {
        // getWithdrawConfig returns the string "null" until the v2 answer is kept, so the test
        // polls before parsing.
        waitFor("withdraw/config/v2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"null".equals(XSBusiSdk.getWithdrawConfig());
            }
        });
        JSONArray items = JSON.parseArray(XSBusiSdk.getWithdrawConfig());
        assertEquals(4, items.size());
        assertEquals("0.3", items.getJSONObject(0).getString("amount"));
        assertEquals("再签到3天可提现", items.getJSONObject(3).getString("info"));
    }

    /** A new day on the server's clock: the kept config is expired, so null and a fetch, then the config. */
    private JSONObject newDayConfig() {
        // Moves the server clock 86400000 ms (24 hours) ahead, so the config kept from the
        // previous day counts as expired.
        ServiceManager.getService(TimeService.class).syncServerTime(System.currentTimeMillis() + 86400000L);
        // The first read returns "null" and starts the v4 fetch; the test waits for the request,
        // then polls until the answer is kept.
        assertEquals("null", XSBusiSdk.getNewWithdrawConfig());
        awaitRequest("withdraw/config/v4");
        waitFor("withdraw/config/v4", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"null".equals(XSBusiSdk.getNewWithdrawConfig());
            }
        });
        return JSON.parseObject(XSBusiSdk.getNewWithdrawConfig());
    }

    /** Calls withdraw and waits for its answer. */
    private static JSONObject withdraw(int id) {
        // Clearing the messages keeps a "withdraw" answer from an earlier call from being taken as
        // this call's answer.
        UnityPlayer.messages.clear();
        XSBusiSdk.withdraw(id);
        return awaitMessage("withdraw");
    }

    private static GameServer.Refund refund(int id, String amount, boolean returned) {
        GameServer.Refund refund = new GameServer.Refund();
        refund.id = id;
        refund.amount = amount;
        refund.returnd = returned;
        return refund;
    }
}
