/*
 * Robolectric tests of SDK start-up as the manifest application and the game Activity drive it.
 * They cover services set up at launch, the pending upgrade and the splash opened from game start,
 * and the splash shown on return from the background. They also cover the game Activity's
 * lifecycle hooks, crash reporting setup and local page launches. Started Activities are taken off
 * the application's shadow one at a time, and time moves on the main looper. backFromBackground
 * runs one background-and-return cycle and yields the Activity started 200 ms after resume.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.SplashActivity;
import com.valrera.android.sdk.UpgradeActivity;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.manager.ADFullManager;
import com.valrera.android.sdk.manager.ADRewardManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.CrashReporter;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.unity.UnityBridge;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// ValreRaApplication's lifecycle callback times the background with System.currentTimeMillis():
// instrumenting that class makes it follow Robolectric's clock (idleFor), so no test sleeps for 10-30 s
@Config(instrumentedPackages = "com.valrera.android.sdk.ValreRaApplication")
public class AppStartTest extends SdkTestBase {

    @Test
    public void manifestApplicationStartsTheSdk() {
        // The manifest names GameApplication, and the SDK's static application field must hold it.
        assertTrue(ValreRaApplication.mApplication instanceof GameApplication);
        // A udid is generated at start and kept in the common prefs.
        assertTrue(commonPrefs().getString("udid", "").contains("-00-"));
        assertNotNull(ServiceManager.getService(RedPacketService.class));
        assertNotNull(ServiceManager.getService(WithdrawService.class));
        assertNotNull(WxHandler.getInstance().getIWXAPI());
        // The SDK records the game's main Activity class name.
        assertEquals("com.unity3d.player.UnityPlayerActivity", XSBusi.getGameMainCls());
    }

    @Test
    public void gameStartOpensThePendingUpgradeOnceThenTheSplash() {
        // Game start can act only on update info that is already kept, so this waits for it first.
        awaitKeptUpdate();
        UnityNative.OnGameStart();
        // The first start opens the upgrade Activity.
        assertEquals(UpgradeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // a regular update is offered once a day: the next start goes to the splash
        UnityNative.OnGameStart();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void backFromOver10sInTheBackgroundShowsTheSplash() {
        ActivityController<UnityPlayerActivity> game = launchGame();
        // Runs for 31 s first, past the 30 s spacing between splashes that
        // theSplashShowsAtMostOnceIn30s checks.
        idleFor(31000);
        // 11 s away is over the 10 s limit.
        Intent splash = backFromBackground(game, 11000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the splash must carry isOpenH5 set to
        // false.
        assertFalse(splash.getBooleanExtra("isOpenH5", true));
    }

    @Test
    public void backFromAShortBackgroundShowsNoSplash() {
        ActivityController<UnityPlayerActivity> game = launchGame();
        idleFor(31000);
        // 9 s away is under the 10 s limit, so nothing starts.
        assertNull(backFromBackground(game, 9000));
    }

    @Test
    public void theSplashShowsAtMostOnceIn30s() {
        ActivityController<UnityPlayerActivity> game = launchGame();
        idleFor(31000);
        assertNotNull(backFromBackground(game, 11000));
        // This second return comes 11 s after the first splash, inside the 30 s spacing.
        assertNull(backFromBackground(game, 11000));
    }

    @Test
    public void aClosedSplashInTheConfigShowsNoSplash() {
        server.initConfig.put("splashOpen", false);
        final InitConfigService config = ServiceManager.getService(InitConfigService.class);
        // Fetches the config again so that the changed flag arrives; the wait on isSplashOpen
        // confirms it.
        config.checkConfigUpdate();
        waitFor("splash closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !config.isSplashOpen();
            }
        });
        ActivityController<UnityPlayerActivity> game = launchGame();
        idleFor(31000);
        assertNull(backFromBackground(game, 11000));
    }

    @Test
    public void mainActivityLifecycle() throws Exception {
        ActivityController<UnityPlayerActivity> controller = launchGame();
        Activity game = controller.get();
        // created: bridge bound, ad container in the content, ads preloaded, red packets started
        assertSame(game, ((WeakReference<?>) field(UnityBridge.class, "mainGameActivity").get(null)).get());
        assertSame(game, AdVideoHelper.mainActivity.get());
        final ViewGroup container = XSAdSdk.adContainer.get();
        assertSame(game.findViewById(android.R.id.content), container.getParent());
        // Creating the game Activity brings both reward and full ads to ready.
        assertTrue(ADRewardManager.getInstance().checkAdStatus().isReady());
        assertTrue(ADFullManager.getInstance().checkAdStatus().isReady());
        awaitRequest("red/config");

        // pause/resume: the play time adds up
        Thread.sleep(30);
        controller.pause().stop();
        long first = DataCenter.getLong("game_play_time", 0L);
        assertTrue("" + first, first >= 30);
        controller.restart().resume();
        Thread.sleep(30);
        controller.pause().stop();
        assertTrue(DataCenter.getLong("game_play_time", 0L) >= first + 30);

        // destroy: the banner leaves the container
        controller.restart().resume();
        // Game load adds the banner as the container's one child; destroy must remove it while the
        // container stays.
        XSAdSdk.onGameLoadOver();
        idle();
        assertEquals(1, container.getChildCount());
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void crashReportingGetsTheChannelAndTheCallback() throws Exception {
        // the SDK's channel, ChannelTools.getChannel(): no channel in the APK here
        assertEquals("EE_DEFAUL", CrashReport.getAppChannel());
        // Reads the registered callback by reflection; its class must be nested in CrashReporter.
        Object callback = field(CrashModule.class, "b").get(CrashModule.getInstance());
        assertEquals(CrashReporter.class, callback.getClass().getEnclosingClass());
    }

    @Test
    public void startLocalPageOpensThatActivity() {
        // Opens the page by class name with NEW_TASK set, as checked below.
        XSSdk.startLocalPage("com.valrera.android.sdk.BonusListActivity");
        Intent page = nextStarted();
        assertEquals("com.valrera.android.sdk.BonusListActivity", page.getComponent().getClassName());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private ActivityController<UnityPlayerActivity> launchGame() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
        return game;
    }

    /** Sends the game to the background for that long, brings it back; the Activity it then starts. */
    private Intent backFromBackground(ActivityController<UnityPlayerActivity> game, long millis) {
        // Stopping, then idling for the given time, makes the background period the SDK measures.
        game.pause().stop();
        idleFor(millis);
        // Drains anything started while away, so only what starts on return is returned.
        while (nextStarted() != null) {
        }
        game.restart().resume();
        // Nothing may start within 199 ms of resume; one more millisecond reaches 200 ms, where
        // the splash is due.
        idleFor(199);
        assertNull("no splash before 200 ms", nextStarted());
        idleFor(1);
        // Null when no splash was started.
        return nextStarted();
    }

    private void awaitKeptUpdate() {
        waitFor("update kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update info is kept under update_info in the common prefs.
                return commonPrefs().contains("update_info");
            }
        });
    }

    private static Intent nextStarted() {
        // Each call removes one started Intent from the queue, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Makes a private field readable; callers pass null to get for static fields.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
