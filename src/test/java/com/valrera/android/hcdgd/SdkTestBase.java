package com.valrera.android.hcdgd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.TelephonyInfo;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the app as the manifest starts it (GameApplication), with the game server
 * stand-in in this JVM. Surefire gives every test class a fresh JVM. Robolectric gives every test a new
 * Application, as a new app process, but ValreRaApplication.init runs once per JVM: from the second test
 * of a class on, the singletons that keep the Application are dropped and the Application starts the
 * SDK again. Other statics stay, so each test arranges what it needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * One server serves each test class. reset() clears it between tests.
     */
    protected static GameServer server;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start();
    }

    @Before
    public void startSdkAndResetServer() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // From the second test on, mApplication still holds the previous test's Application.
        if (ValreRaApplication.mApplication != app) {
            // These must be cleared before onCreate. Otherwise it would reuse singletons that hold
            // the old Application.
            ValreRaApplication.mXsBusiApp = null;
            ServiceManager.serviceManager = null;
            WxHandler.wxHandler = null;
            // These fields are private, so they are set through reflection.
            setStatic(ServiceManager.class, "hasCheck", false);
            setStatic(UpgradeHelper.class, "helper", null);
            setStatic(TelephonyInfo.class, "telephonyInfo", null);
            app.onCreate();
        }
        // Server records and game messages are cleared, so requests() and message() only see this
        // test's.
        server.reset();
        UnityPlayer.messages.clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void flushMainLooper() {
        // Work the test posted runs before it ends, not inside the next test.
        idle();
    }

    /** Launches the game's main Activity, as Unity's launcher does. */
    protected Activity startGame() {
        // setup() runs create, start and resume. idle() then runs what they posted.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        return game;
    }

    /** The SDK's common preferences (of the Application the SDK was started with). */
    protected SharedPreferences commonPrefs() {
        return ValreRaApplication.mApplication.getSharedPreferences(ValreRaApplication.COMMON_SHARE, Context.MODE_PRIVATE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The main looper is idled on each pass because background replies post to it. The 20 ms
        // sleep lets SDK threads progress.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test with the description as message.
            throw new AssertionError(what, e);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** The jsonData of the last message the SDK sent the game with this action, or null. */
    protected static JSONObject message(String action) {
        JSONObject found = null;
        synchronized (UnityPlayer.messages) {
            for (String text : UnityPlayer.messages) {
                JSONObject message = JSON.parseObject(text);
                if (action.equals(message.getString("action"))) {
                    found = message.getJSONObject("jsonData");
                    // A message without jsonData still counts as received.
                    if (found == null) {
                        found = new JSONObject();
                    }
                }
            }
        }
        return found;
    }

    /** Waits for the game to receive a message with this action and returns its jsonData. */
    protected static JSONObject awaitMessage(final String action) {
        waitFor("message " + action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message(action) != null;
            }
        });
        return message(action);
    }

    /** Waits until the server has received this action n times. */
    protected static JSONObject awaitRequest(final String action, final int count) {
        waitFor("request " + action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests(action).size() >= count;
            }
        });
        return server.lastBody(action);
    }

    protected static JSONObject awaitRequest(String action) {
        return awaitRequest(action, 1);
    }
}
