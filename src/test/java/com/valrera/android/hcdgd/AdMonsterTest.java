/*
 * Robolectric tests of the service that watches for a soft keyboard on SDK pages and records it as
 * an ad monster. They cover which Activity is kept, when a report reaches the server, how
 * keyboards close together merge, and the tip popup on the game screen. Setup loads a monster
 * config and waits until the service sees it. Pages are fresh BonusListActivity instances, a
 * keyboard is faked by shrinking the default display, and the kept monster is read back from
 * DataCenter.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.BonusListActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.TipPopup;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.AdMonsterService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

/** A soft keyboard where an ad page should be (AdMonsterService); monster/config fetched once a process. */
public class AdMonsterTest extends AdTestBase {

    @Before
    public void syncMonsterConfig() {
        // 2 videos a day, eCPM 30 and more than 0.4 monsters a video make a report
        server.monsterConfig.put("tvTimes", 2);
        server.monsterConfig.put("percentage", 0.4f);
        syncConfig(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once the service reports a tvTimes value of 2, which shows the new config
                // replaced any earlier one.
                return ServiceManager.getService(AdMonsterService.class).getMonsterVideo() == 2;
            }
        });
    }

    @Test
    public void aKeyboardOutsideTheWhiteListIsKept() {
        // The game Activity's own keyboard is the contrast case: nothing may be kept for it.
        keyboard(startGame());
        assertNull(DataCenter.getString("LAST_AD_MONSTER", null));
        AdVideoHelper.getInstance().onVideoPlay(50); // one video today: fewer than tvTimes, no report
        Activity page = open();
        keyboard(page);
        // The page's keyboard is both kept locally and sent as a SOFT_POP event, under the same
        // class@hash name.
        assertEquals(name(page), lastMonster());
        awaitEvent("action=SOFT_POP,a=" + name(page));
        // Lets any late report arrive, so that the empty check below would catch it.
        settle();
        assertTrue(server.requests("monster/report").isEmpty());
    }

    @Test
    public void overTheThresholdsItIsReportedOnceAPeriod() throws Exception {
        startGame();
        // Two videos at eCPM 50 reach tvTimes, so the next keyboard crosses the thresholds.
        AdVideoHelper.getInstance().onVideoPlay(50);
        AdVideoHelper.getInstance().onVideoPlay(50);
        keyboard(open());
        awaitRequest("monster/report");
        awaitEvent("REPORT_MONSTER:1_2_50.0");
        waitFor("report time kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A stored report time above zero marks the current period as used.
                return DataCenter.getLong("AD_MONSTER_REPORT", 0) > 0;
            }
        });
        AdVideoHelper.getInstance().onVideoPlay(50);
        AdVideoHelper.getInstance().onVideoPlay(50);
        // Passes the two-second merge window, so the next keyboard counts as a new monster.
        Thread.sleep(2100);
        keyboard(open());
        waitFor("second monster", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events("REPORT_MONSTER:1_2_50.0") == 2;
            }
        });
        settle();
        // The second monster appears as an event, but the server still received a single report
        // within the period.
        assertEquals(1, server.requests("monster/report").size());
    }

    @Test
    public void aKeyboardWithinTwoSecondsIsTheSameMonster() throws Exception {
        startGame();
        Activity first = open();
        keyboard(first);
        // A second page's keyboard within two seconds merges into the first monster, which keeps
        // its name.
        keyboard(open());
        assertEquals(name(first), lastMonster());
        // After the window, the third page's keyboard starts a new monster.
        Thread.sleep(2100);
        Activity third = open();
        keyboard(third);
        assertEquals(name(third), lastMonster());
    }

    @Test
    public void theTipShowsOnceOnTheGameAndCloses() {
        // a game Activity that ended: the next one may show the tip again
        ActivityController<UnityPlayerActivity> old = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
        old.destroy();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // 1500 ms of looper time is enough for the tip to be added to the content view.
        idleFor(1500);
        ViewGroup content = game.get().findViewById(android.R.id.content);
        View tip = tip(content);
        // The tip text comes from the server's monster config message.
        assertEquals(server.monsterConfig.getString("message"), ((TextView) tip.findViewById(R.id.tv_tip_message)).getText().toString());
        tip.findViewById(R.id.bt_tip_close).performClick();
        assertNull(tip(content));
        // Pausing and resuming the same Activity must not bring back a tip that was closed.
        game.pause().resume();
        idleFor(1500);
        assertNull(tip(content));
    }

    /**
     * Returns the first TipPopup directly under the content view, or null when none is attached.
     */
    private static View tip(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TipPopup) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    private static Activity open() {
        // Each call builds a new instance, so each page has its own class@hash name.
        Activity page = Robolectric.buildActivity(BonusListActivity.class).setup().get();
        idle();
        return page;
    }

    /** A soft keyboard: the window's visible frame 300 px shorter than its root view, for one layout. */
    private static void keyboard(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        int height = content.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The window's visible area becomes 300 px shorter than its root view on the next layout;
        // for example, a 1920 px root sees 1620 px.
        display.setHeight(height - 300);
        content.requestLayout();
        idle();
        // Restores the height at once, so the keyboard lasts for that one layout only and later
        // pages start at full height.
        display.setHeight(height);
    }

    private static String name(Activity activity) {
        // Uses the same class@hex-hash form that the service keeps and reports, so a test can
        // match one specific instance.
        return activity.getClass().getSimpleName() + "@" + Integer.toHexString(activity.hashCode());
    }

    /** The Activity of the monster AdMonsterService kept last. */
    private static String lastMonster() {
        // A missing key reads as an empty JSON object, so this returns null when nothing is kept.
        return JSON.parseObject(DataCenter.getString("LAST_AD_MONSTER", "{}")).getString("a");
    }
}
