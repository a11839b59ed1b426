package com.valrera.android.hcdgd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSSdk;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the game's (Unity's) part at start-up and prints what the SDK answers.
 * Run with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /**
     * Sets up the server before the Activity is built, since the Application's start-up check runs
     * during setup().
     */
    @Test
    public void startGame() throws Exception {
        // no newer version on the server, so the game starts with the splash
        GameServer.start().noUpdate = true;
        // launching the game's main Activity starts the manifest's Application (GameApplication)
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // idle() sleeps in real time so the SDK's background requests can answer, then runs what
        // they posted to the paused main Looper.
        idle(500);

        UnityNative.OnGameStart();
        idle(200);
        // front() takes the started Intent off Robolectric's queue, so it shows only Activities
        // started since the last call.
        System.out.println("In front after OnGameStart: " + front());

        XSBusi.checkService();
        XSSdk.onGameLoadOver();
        XSAdSdk.showAd("{\"ad_type\":\"reward_video\",\"ad_source\":\"1\",\"ad_id\":\"1\"}");
        // Waits at most 100 × 50 ms, about 5 s, for the ad's "ad_over" answer; the test goes on
        // either way and asserts nothing.
        for (int i = 0; i < 100 && !received("ad_over"); i++) {
            idle(50);
        }
        System.out.println("Game Activity: " + game.getClass().getName());
    }

    private static boolean received(String action) {
        // Scanned under the list's lock, because the SDK's answers can arrive while the loop runs.
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                // Matches the compact form "action":"name", with no space after the colon.
                if (message.contains("\"action\":\"" + action + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String front() {
        // Robolectric records started Activities without running them; this removes the oldest one
        // from the queue.
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? "(none)" : next.getComponent().getClassName();
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
