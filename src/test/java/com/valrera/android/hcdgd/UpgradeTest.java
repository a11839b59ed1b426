/*
 * Checks the app update flow. The update check at start keeps the server's newer version in the
 * common preferences as update_info and update_version_code. checkUpdateDialogShow then starts
 * UpgradeActivity, and its update button opens an UpgradeLoadingDialog that downloads
 * apk/update.apk into the files directory and offers the install. The check runs once a day,
 * guarded by ttl_checkupdate, so checkAgain removes that key to run it again. Server fields such
 * as updateApk, updateForce and noUpdate are changed per test, and the results are read through
 * server.requests and server.events.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.SplashActivity;
import com.valrera.android.sdk.UpgradeActivity;
import com.valrera.android.sdk.UpgradeLoadingDialog;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UpgradeHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpgradeTest extends SdkTestBase {
    /**
     * The server's action key for the download, used to count its requests.
     */
    private static final String APK = "apk/update.apk";

    @Test
    public void updateFoundAtStartDownloadsAndInstalls() throws Exception {
        // the check at start (HTTPS) kept the server's newer version
        assertEquals(131116, keptUpdate().getIntValue("v"));
        // The version code is also kept on its own as an int.
        assertEquals(131116, commonPrefs().getInt("update_version_code", 0));
        UpgradeActivity activity = openUpgrade();
        // The dialog's update button starts the download, and the tip text then reports the
        // result.
        UpgradeLoadingDialog loading = clickUpdate();
        awaitTip(loading, "下载完成");
        // The saved x.apk has to equal the server's bytes exactly.
        assertArrayEquals(server.updateApk, Files.readAllBytes(new File(activity.getFilesDir(), "x.apk").toPath()));

        Button install = loading.findViewById(R.id.update);
        assertTrue(install.isEnabled());
        // Once enabled, the same button starts the install.
        install.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is shared through the app's FileProvider under its files path, as a content
        // Uri.
        assertEquals("content://com.valrera.android.hcdgd.fileprovider/files/x.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void otherBytesThanTheMd5EndInTheRetryState() {
        keptUpdate();
        openUpgrade();
        UpgradeLoadingDialog loading;
        // XOR with 1 flips the lowest bit of the first served byte, so the download no longer
        // matches; the same XOR in finally restores the bytes for the retry and for later tests.
        server.updateApk[0] ^= 1;
        try {
            loading = clickUpdate();
            awaitTip(loading, "下载失败，请检查您的网络后重试。");
        } finally {
            server.updateApk[0] ^= 1;
        }
        // On failure the update button becomes a retry button, and clicking it downloads again
        // with the restored bytes.
        Button retry = loading.findViewById(R.id.update);
        assertEquals("重试", retry.getText().toString());
        retry.performClick();
        awaitTip(loading, "下载完成");
        // There are two downloads in all: the failed one and the retry.
        assertEquals(2, server.requests(APK).size());
    }

    @Test
    public void onlyARegularUpdateCanBeCancelled() {
        keptUpdate();
        UpgradeActivity regular = openUpgrade();
        // A regular update's dialog has a cancel button, which closes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(regular.isFinishing());

        // The server now marks the update as forced, and checkAgain waits until the kept info
        // shows it.
        server.updateForce = 1;
        checkAgain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return keptUpdate().getIntValue("force") == 1;
            }
        });
        // shown again the same day, with no way out
        UpgradeActivity forced = openUpgrade();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The forced dialog hides cancel and ignores the back key.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        UpgradeLoadingDialog loading = clickUpdate();
        // The loading dialog likewise hides close and ignores back, and the activity stays open
        // until the download ends.
        assertEquals(View.GONE, loading.findViewById(R.id.close).getVisibility());
        loading.onBackPressed();
        idle();
        assertTrue(loading.isShowing());
        assertFalse(forced.isFinishing());
        awaitTip(loading, "下载完成");
    }

    @Test
    public void aVersionNotNewerClearsTheKeptUpdate() {
        keptUpdate();
        // The server now offers no newer version.
        server.noUpdate = true;
        // the check runs once a day: this one stops before asking
        long checked = commonPrefs().getLong("ttl_checkupdate", 0);
        UpgradeHelper.getInstance().checkUpdate();
        // The unchanged stamp shows that the check did not run.
        assertEquals(checked, commonPrefs().getLong("ttl_checkupdate", 0));
        // With the daily stamp removed the check runs, and a version that is not newer removes
        // update_info.
        checkAgain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !commonPrefs().contains("update_info");
            }
        });
        assertFalse(commonPrefs().contains("update_version_code"));
        UnityNative.OnGameStart();
        // With no kept update, the game start goes to the splash.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theStartAfterAnUpgradeReportsIt() throws Exception {
        // A stored app_version of 131114 differs from the 131115 that the helper stores
        // afterwards.
        commonPrefs().edit().putInt("app_version", 131114).commit();
        // Clearing the private singleton makes getInstance build a new helper, and building it
        // compares the versions.
        field(UpgradeHelper.class, "helper").set(null, null);
        UpgradeHelper.getInstance();
        waitFor("APP_UPDATE event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The event names both versions, with FROM the stored one and TO the new one.
                return server.events().contains("[action=APP_UPDATE,FROM=131114,TO=131115]");
            }
        });
        assertEquals(131115, commonPrefs().getInt("app_version", 0));
    }

    /** The update info kept by the check at start (waits for it). */
    private JSONObject keptUpdate() {
        waitFor("update kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return commonPrefs().contains("update_info");
            }
        });
        // Parsed from the JSON string stored under update_info.
        return JSON.parseObject(commonPrefs().getString("update_info", null));
    }

    /** Runs the update check again (it runs once a day) until its answer is in. */
    private void checkAgain(Callable<Boolean> answered) {
        // commit() writes synchronously, so the stamp is gone before checkUpdate reads it.
        commonPrefs().edit().remove("ttl_checkupdate").commit();
        UpgradeHelper.getInstance().checkUpdate();
        // The check answers asynchronously, so the caller's condition is polled.
        waitFor("update check", answered);
    }

    /** The kept update's dialog: starts UpgradeActivity and runs it. */
    private UpgradeActivity openUpgrade() {
        // Here checkUpdateDialogShow returns true and starts UpgradeActivity with the UpdateInfo
        // as a serializable extra.
        assertTrue(UpgradeHelper.getInstance().checkUpdateDialogShow());
        Intent intent = nextStarted();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("extra_update") instanceof UpgradeHelper.UpdateInfo);
        // The activity is built from the started Intent, so it gets that extra.
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    private UpgradeLoadingDialog clickUpdate() {
        // The latest dialog is the upgrade dialog; after the click, the latest one is the loading
        // dialog it opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        return (UpgradeLoadingDialog) ShadowDialog.getLatestDialog();
    }

    private static void awaitTip(final UpgradeLoadingDialog loading, final String tip) {
        waitFor(tip, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the errorTip text until it equals the expected tip.
                return tip.equals(((TextView) loading.findViewById(R.id.errorTip)).getText().toString());
            }
        });
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // setAccessible lets the test write private static fields such as UpgradeHelper.helper.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
