/*
 * Exercises the ranking popups on the game's content frame. Setup clears the static popup lists
 * and the register and first-open flags, then starts the game. Each test sets the server's answers
 * (bound, withdrawn, points, place, forced errors), opens the ranking through RankHelper or
 * XSSdk.onGameLoadOver, and polls top(), the last recorded popup still attached to the content
 * frame, for the expected popup type. Popup text, RecyclerView rows after a fixed layout, requests
 * and toasts are then checked.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.RankViewControl;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.view.RankHelper;
import com.valrera.android.xsbusi.view.RankPopup;
import com.valrera.android.xsbusi.view.RankTipPopup;
import com.valrera.android.xsbusi.view.RankWithdrawPopup;
import com.valrera.android.xsbusi.view.RankYdPopup;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The ranking popups, and the ranking part of XSSdk.onGameLoadOver. */
public class RankingTest extends SdkTestBase {
    /**
     * This is the game activity's content frame; top() counts a popup only while it is attached
     * here.
     */
    private FrameLayout content;

    @Before
    public void openGame() {
        // a fresh process has no popups on record
        RankViewControl.popupList.clear();
        RankViewControl.contentViewList.clear();
        // Removing these keys makes the game open look like the first one.
        commonPrefs().edit().remove(UnityNative.KEY_HAS_REGISTER).remove(UnityNative.KEY_GAME_FIRST_OPEN).commit();
        content = (FrameLayout) startGame().findViewById(android.R.id.content);
    }

    @Test
    public void todayYesterdayAndTipOpenAndClose() {
        server.bound = true;
        server.rankWithdrawn = true;
        RankHelper.showRankPopup();
        View today = awaitPopup(RankPopup.class);
        // The today list is requested with type 1, and the yesterday list later with type 2.
        assertEquals(1, awaitRequest("user/active").getIntValue("type"));
        awaitText(today, R.id.tv_bonus, "10000元");
        assertEquals("8", text(today, R.id.tv_myRank));
        assertEquals("预估奖励12.5元 明日可提现", text(today, R.id.tv_expect_money));
        assertEquals("玩家1", row(today, 0, 5));
        // already withdrawn: no withdraw popup
        assertEquals(today, top());

        today.findViewById(R.id.imv_yesterday).performClick();
        View yesterday = awaitPopup(RankYdPopup.class);
        assertEquals(2, awaitRequest("user/active", 2).getIntValue("type"));
        assertEquals("昨日玩家1", row(yesterday, 0, 3));
        yesterday.findViewById(R.id.imv_close).performClick();
        // Closing detaches the popup, and top() falls back to the today popup below it.
        assertNull(yesterday.getParent());
        assertEquals(today, top());

        today.findViewById(R.id.imv_rank_tip).performClick();
        View tip = awaitPopup(RankTipPopup.class);
        tip.findViewById(R.id.imv_close).performClick();
        assertNull(tip.getParent());
        assertEquals(today, top());
        today.findViewById(R.id.imv_close).performClick();
        assertNull(today.getParent());
        assertTrue(RankViewControl.popupList.isEmpty());
    }

    @Test
    public void withdrawPopupWithdrawsWhenBound() {
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        // After anti-fraud is initialised and registration is reported, a tap on the popup
        // background sends the withdraw with types 15.
        UnityNative.onRegisterSuccess();
        RankHelper.showRankPopup();
        View withdraw = awaitPopup(RankWithdrawPopup.class);
        withdraw.findViewById(R.id.imv_bg).performClick();
        assertEquals(15, awaitRequest("withdraw").getIntValue("types"));
        waitFor("withdrawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RankHelper.isWithdrawed;
            }
        });
        // The server records the withdrawal, and the withdraw popup gives way to the ranking.
        assertTrue(server.rankWithdrawn);
        assertNull(withdraw.getParent());
        assertTrue(top() instanceof RankPopup);
    }

    @Test
    public void withdrawPopupBindsWeChatWhenNotBound() {
        // The server's bound flag is not set here, so the tap starts the bind flow instead.
        RankHelper.showRankPopup();
        awaitPopup(RankWithdrawPopup.class).findViewById(R.id.imv_bg).performClick();
        // the bind flow starts; WeChat is not installed here
        awaitToast("请安装微信客户端");
        assertTrue(server.requests("withdraw").isEmpty());
    }

    @Test
    public void withdrawErrorIsNotCountedAsDone() {
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        UnityNative.onRegisterSuccess();
        server.forceAction = "withdraw";
        // A forced error code on withdraw must leave isWithdrawed false.
        server.forceCode = "100009";
        RankHelper.showRankPopup();
        awaitPopup(RankWithdrawPopup.class).findViewById(R.id.imv_bg).performClick();
        awaitToast("服务器繁忙，请稍后重试");
        assertFalse(RankHelper.isWithdrawed);
    }

    @Test
    public void gameLoadOverShowsRankingFromTheSecondOpen() {
        server.rankCanWithdraw = false;
        XSBusi.checkService();
        waitFor("ranking config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ranking switch comes from check/conf, so it is awaited before the game-load
                // calls.
                return ServiceManager.getService(InitConfigService.class).getRankingOpen();
            }
        });
        XSSdk.onGameLoadOver();
        // idle() lets any posted popup appear before asserting that the first open shows none.
        idle();
        assertTrue(RankViewControl.popupList.isEmpty());
        XSSdk.onGameLoadOver();
        View today = awaitPopup(RankPopup.class);
        // not bound: no rank, the bind button instead
        awaitText(today, R.id.tv_expect_money, "未绑定微信，无法参与排名");
        assertEquals(View.VISIBLE, today.findViewById(R.id.imv_bind_wx).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.tv_myRank).getVisibility());
    }

    @Test
    public void rankTextFollowsActivityAndPlace() {
        server.bound = true;
        server.rankCanWithdraw = false;
        server.myPoint = "80.0";
        RankHelper.showRankPopup();
        View low = awaitPopup(RankPopup.class);
        // Points of 80 are below the threshold, so the place shows as --.
        awaitText(low, R.id.tv_expect_money, "活跃度未达100");
        assertEquals("--", text(low, R.id.tv_myRank));
        low.findViewById(R.id.imv_close).performClick();

        server.myPoint = "150.0";
        server.myNum = 130;
        RankHelper.showRankPopup();
        View far = awaitPopup(RankPopup.class);
        // Place 130 gives a gap of 30 places in the text.
        awaitText(far, R.id.tv_expect_money, "还差30名即可获得大额奖励");
        assertEquals("130", text(far, R.id.tv_myRank));
    }

    @Test
    public void serverErrorShowsNoData() {
        server.forceAction = "user/active";
        // A forced error code on user/active shows the toast and the no-data view.
        server.forceCode = "100001";
        RankHelper.showRankPopup();
        View today = awaitPopup(RankPopup.class);
        awaitToast("服务器繁忙，请稍后重试");
        assertEquals(View.VISIBLE, today.findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void answerThatIsNotJsonShowsNoData() {
        server.forceAction = "user/active";
        // A non-JSON body takes a separate path with its own toast.
        server.forceBody = "<html>gateway</html>";
        RankHelper.showRankPopup();
        View today = awaitPopup(RankPopup.class);
        awaitToast("未获取到数据,请重试");
        assertEquals(View.VISIBLE, today.findViewById(R.id.tv_noData).getVisibility());
        // The reset keeps the first toast from satisfying the wait for the yesterday popup.
        ShadowToast.reset();
        today.findViewById(R.id.imv_yesterday).performClick();
        View yesterday = awaitPopup(RankYdPopup.class);
        awaitToast("未获取到数据,请重试");
        assertEquals(View.VISIBLE, yesterday.findViewById(R.id.tv_noData).getVisibility());
    }

    /** The top popup on record, shown on the game's content. */
    private View top() {
        // A popup still on the list but detached, or added elsewhere, counts as no popup at all.
        List<FrameLayout> popups = RankViewControl.popupList;
        View popup = popups.isEmpty() ? null : popups.get(popups.size() - 1);
        return popup != null && popup.getParent() == content ? popup : null;
    }

    private View awaitPopup(final Class<?> type) {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(top());
            }
        });
        // After the wait, top() is read again and returns the popup just matched.
        return top();
    }

    private static void awaitToast(final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text does
                // not count.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitText(final View root, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text is polled because the popup fills it in after the server answers.
                return expected.equals(text(root, id));
            }
        });
    }

    /** Lays the popup's list out; checks the row count and returns the name in the row. */
    private static String row(View popup, int index, int count) {
        // The adapter is set only when the data arrives, so it is awaited before the layout.
        final RecyclerView list = (RecyclerView) popup.findViewById(R.id.rv_rank);
        waitFor("rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A 1080x1920 layout is large enough for every row here to be bound, so the child count
        // equals the row count.
        list.layout(0, 0, 1080, 1920);
        assertEquals(count, list.getChildCount());
        return text(list.getChildAt(index), R.id.tv_name);
    }
}
