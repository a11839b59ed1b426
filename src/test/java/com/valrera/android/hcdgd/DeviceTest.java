/*
 * Covers the device side of the SDK. It checks events reaching the event server, the device info
 * JSON and UA string with the stored ids, IMEI and carrier from the telephony shadow, and the
 * order of channel lookup using temporary APK zips. It also covers the permission request flow
 * through PermissionActivity and game storage that never keeps keys or values in plain form. Most
 * tests start the game first so that the shared preferences and ids exist.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.permission.PermissionActivity;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.PermissionUtils;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.Storage;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Events, device info and ids, permissions and game storage. */
public class DeviceTest extends SdkTestBase {

    @Test
    public void eventsReachTheEventServer() {
        startGame();
        XSSdk.onEvent("LEVEL_UP");
        XSSdk.onEvent("PLAY_LEVEL", "{\"level\":\"3\",\"name\":\"boss\"}");
        // the game's int form turns every value into an int
        UnityNative.OnEvent("WITHDRAW", "{\"amount\":\"100\",\"name\":\"boss\"}");
        awaitEvent("[action=LEVEL_UP]");
        // Event parameters come through as comma-separated key=value pairs after the action.
        awaitEvent("[action=PLAY_LEVEL,level=3,name=boss]");
        awaitEvent("[action=WITHDRAW,amount=100,name=0]");
    }

    @Test
    public void deviceInfoAndIds() {
        startGame();
        // The ids are read from the common preferences so the device info can be compared with
        // what is stored.
        String udid = commonPrefs().getString("udid", "");
        String oaid = commonPrefs().getString("diao", "");
        assertFalse(oaid.isEmpty());
        JSONObject info = JSON.parseObject(UnityNative.GetDeviceInfo());
        assertEquals("com.valrera.android.hcdgd", info.getString("package_name"));
        assertEquals("131115", info.getString("version_code"));
        assertEquals("EE_DEFAUL", info.getString("channel"));
        assertEquals(oaid, info.getString("oaid"));
        assertEquals(udid, info.getString("udid"));
        assertEquals(udid, info.getString("phoneid"));
        assertEquals("", info.getString("tdid"));
        // Only the tail of the report field is pinned.
        assertTrue(info.getString("report").endsWith(":-1:-1"));

        String ua = UnityNative.GetUAParam();
        // The random id is read back from UnityNative, so the prefix can be matched exactly up to
        // the timestamp field.
        assertTrue(ua, ua.startsWith(" | [com.valrera.android.hcdgd,131115,sv=2,EE_DEFAUL,r=" + UnityNative.GetRandomId() + ",t="));
        assertTrue(ua, ua.contains("," + oaid + "," + udid + ",]"));

        assertEquals(udid, UnityNative.getPhoneID());
        // Once a tdid is stored, it replaces the udid as the phone id and fills the last UA field.
        commonPrefs().edit().putString(UnityNative.TDID, "td-1").commit();
        assertEquals("td-1", UnityNative.getPhoneID());
        assertTrue(UnityNative.GetUAParam().contains("," + udid + ",td-1]"));
    }

    @Test
    public void imeiOfTheFirstSimAndCarrierFromTheCardSerial() {
        startGame();
        // The permission is granted so the IMEI can be read at all.
        shadowOf(ValreRaApplication.mApplication).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) ValreRaApplication.mApplication.getSystemService(Context.TELEPHONY_SERVICE));
        // With two SIM slots, the IMEI comes from slot 0; the carrier is derived from the SIM
        // serial.
        phone.setPhoneCount(2);
        phone.setImei(0, "861234567890123");
        phone.setSimSerialNumber("89860012345678901234");
        JSONObject info = JSON.parseObject(UnityNative.GetDeviceInfo());
        assertEquals("861234567890123", info.getString("imei"));
        assertEquals("CMCC", info.getString("carrier"));
    }

    @Test
    public void channelFromHumeThenSavedThenWalle() throws Exception {
        ApplicationInfo appInfo = ValreRaApplication.mApplication.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;
        try {
            // The SDK reads the channel from a META-INF entry of the APK at sourceDir, and the
            // value it finds is saved under EE_CHID.
            appInfo.sourceDir = apk("walle_channel", "walle_ch").getPath();
            assertEquals("walle_ch", ChannelTools.getChannel());
            assertEquals("walle_ch", commonPrefs().getString("EE_CHID", ""));
            // A saved channel is preferred over the walle entry.
            commonPrefs().edit().putString("EE_CHID", "saved_ch").commit();
            assertEquals("saved_ch", ChannelTools.getChannel());
            // A hume entry wins even over the saved channel.
            appInfo.sourceDir = apk("hume_channel", "hume_ch").getPath();
            assertEquals("hume_ch", ChannelTools.getChannel());
        } finally {
            // sourceDir is restored so later tests see the real APK path.
            appInfo.sourceDir = sourceDir;
        }
    }

    @Test
    public void checkPermissionKeepsGrantedAndDenied() {
        startGame();
        Application app = ValreRaApplication.mApplication;
        // READ_PHONE_STATE is granted beforehand, so it must be absent from the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UnityNative.checkPermission();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertFalse(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // Only READ_EXTERNAL_STORAGE is granted, both in the results and in the shadow, so a later
        // permission check agrees with the callback.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean grant = Manifest.permission.READ_EXTERNAL_STORAGE.equals(request.requestedPermissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(activity.isFinishing());
        // READ_EXTERNAL, WRITE_EXTERNAL, READ_PHONE_STATE, COARSE, FINE
        assertEquals("10100", PermissionUtils.getPermissionState());
        assertEquals(1, PermissionUtils.getPermissionInt());

        shadowOf(app).clearNextStartedActivities();
        // With every needed permission granted, checkPermission starts no activity.
        shadowOf(app).grantPermissions(PermissionUtils.PERMISSIONS_NEED);
        UnityNative.checkPermission();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storageKeepsItemsEncrypted() {
        startGame();
        Storage.setItem("coins", "金币120");
        Storage.setItem("level", "7");
        assertEquals("金币120", Storage.getItem("coins"));
        // The raw preferences file shows what the storage actually writes.
        SharedPreferences raw = XSBusi.context.getSharedPreferences("GAME_LOCAL_STORAGE", Context.MODE_PRIVATE);
        assertEquals(2, raw.getAll().size());
        for (Map.Entry<String, ?> e : raw.getAll().entrySet()) {
            // Neither the keys nor the values may appear in plain form.
            assertFalse(e.getKey().contains("coins") || e.getKey().contains("level"));
            assertFalse(("" + e.getValue()).contains("金币") || "7".equals(e.getValue()));
        }
        Storage.removeItem("coins");
        // A missing item reads back as an empty string, not null.
        assertEquals("", Storage.getItem("coins"));
        assertEquals("7", Storage.getItem("level"));
        Storage.clear();
        assertEquals("", Storage.getItem("level"));
    }

    private static File apk(String entry, String channel) throws Exception {
        // The temporary zip stands in for an APK with a single META-INF entry whose content is the
        // channel; it is deleted when the JVM exits.
        File file = File.createTempFile("channel", ".apk");
        file.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("META-INF/" + entry));
        zip.write(channel.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return file;
    }

    private static void awaitEvent(final String event) {
        waitFor("event " + event, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This polls the event server's recorded events for an exact string.
                return server.events().contains(event);
            }
        });
    }
}
