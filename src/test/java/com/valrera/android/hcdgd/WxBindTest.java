/*
 * Tests WeChat binding, user info and tfj binding, the anti-fraud device registration and the
 * real-name rules, using Robolectric and the test GameServer. wxBindWithWeChat makes a package
 * named com.tencent.mm appear installed so that wxBind starts WXEntryActivity; a test then builds
 * that activity from the returned Intent, which drives the vx/token request. Results are read from
 * Unity messages, server requests and server events, and awaitEvent polls the event list, because
 * most of this work finishes on other threads.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.hcdgd.wxapi.WXEntryActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.RealNameHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat bind, user info, anti-fraud registration and the real-name dialog. */
public class WxBindTest extends SdkTestBase {

    /** wxBind with WeChat installed: the Intent of the WXEntryActivity the WeChat stand-in starts. */
    private Intent wxBindWithWeChat() {
        // Installing a package with this name in the shadow package manager is what makes wxBind
        // see WeChat; without it the answer is -1 and no activity starts.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ValreRaApplication.mApplication.getPackageManager()).installPackage(weChat);
        XSBusiSdk.wxBind();
        // Pops the Intent that wxBind started; its extras carry the auth code and the state that
        // WXEntryActivity reads.
        Intent entry = shadowOf(ValreRaApplication.mApplication).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        return entry;
    }

    @Test
    public void wxBindBindsAndKeepsTheWeChatUser() {
        startGame();
        Intent entry = wxBindWithWeChat();
        // setup() takes the activity through create, start and resume, so that it handles the
        // extras and posts vx/token.
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        JSONObject token = awaitRequest("vx/token");
        assertEquals(UnityNative.getPhoneID(), token.getString("phoneId"));
        // The token request sends the phone id and the auth code taken from the Intent.
        assertEquals(entry.getStringExtra("wx_auth_code"), token.getString("code"));
        assertEquals(0, awaitMessage("wxbind").getIntValue("code"));
        assertTrue(XSBusiSdk.isWXBind());
        // After a bind the SDK fetches user/account/v2 and keeps the WeChat name and avatar from
        // it; that happens in the background, so the test polls.
        awaitRequest("user/account/v2");
        waitFor("wx user kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.vxName.equals(UnityNative.getUserWxName());
            }
        });
        assertEquals(server.vxImg, UnityNative.getUserWxAvatar());
    }

    @Test
    public void wxBindWithoutWeChatAnswersAnError() {
        startGame();
        XSBusiSdk.wxBind();
        JSONObject reply = awaitMessage("wxbind");
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("请安装微信客户端", reply.getString("msg"));
        assertNull(shadowOf(ValreRaApplication.mApplication).getNextStartedActivity());
    }

    @Test
    public void wxBindServerErrorAnswersItsMessage() {
        // The error is forced before the game starts, so the very first vx/token call fails; the
        // server's message is passed on in the reply and no bind is kept.
        server.forceAction = "vx/token";
        server.forceCode = "100500";
        startGame();
        Robolectric.buildActivity(WXEntryActivity.class, wxBindWithWeChat()).setup();
        JSONObject reply = awaitMessage("wxbind");
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("服务器繁忙，请稍后重试", reply.getString("msg"));
        assertFalse(XSBusiSdk.isWXBind());
    }

    @Test
    public void wxAnswerForAnotherPhoneIsIgnored() throws Exception {
        startGame();
        Intent entry = wxBindWithWeChat();
        // A state naming a different phone makes the entry activity start (its create event is
        // awaited) without sending a token request.
        entry.putExtra("wx_auth_state", UnityNative.getPhoneID() + "-other");
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        awaitEvent("[action=WXBIND_ENTRY_CREATE]");
        // The sleep and idle() give background work and the main looper time, so that a late
        // request or message would show up in the checks that follow.
        Thread.sleep(300);
        idle();
        assertTrue(server.requests("vx/token").isEmpty());
        assertNull(message("wxbind"));
        assertFalse(XSBusiSdk.isWXBind());
    }

    @Test
    public void userInfoAndTfjBindingKeptOnlyOnSuccess() throws Exception {
        startGame();
        // The name and avatar set here come back in getUserInfo, alongside the phone id as userId
        // and the app version.
        UnityNative.setUserWx("微信用户", "http://img/wx.png");
        JSONObject info = JSON.parseObject(XSSdk.getUserInfo());
        assertEquals(UnityNative.getPhoneID(), info.getString("userId"));
        assertEquals("微信用户", info.getString("wx_uname"));
        assertEquals("http://img/wx.png", info.getString("wx_uavatar"));
        assertEquals("131.115", info.getString("app_ver"));

        // a failed binding is not kept: the next call posts again; a kept one is not posted again
        server.forceAction = "tfj/user";
        server.forceCode = "100500";
        XSSdk.bindUserInfo("tfj-1");
        awaitRequest("tfj/user");
        // The wait lets the failed answer be handled before the error is cleared; the second call
        // with the same id then posts again.
        Thread.sleep(300);
        server.forceCode = null;
        JSONObject user = JSON.parseObject(XSSdk.bindUserInfo("tfj-1"));
        // Waits for the second tfj/user request.
        assertEquals("tfj-1", awaitRequest("tfj/user", 2).getString("tfjId"));
        // The returned user id is the udid, not the phone id.
        assertEquals(UnityNative.getUdid(), user.getString("userId"));
        waitFor("tfjId kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "tfj-1".equals(DataCenter.getString("tfjid", ""));
            }
        });
        // Once tfj-1 is kept, even a different id causes no third request.
        XSSdk.bindUserInfo("tfj-2");
        Thread.sleep(300);
        assertEquals(2, server.requests("tfj/user").size());

        ApplicationInfo appInfo = XSBusi.context.getApplicationInfo();
        assertFalse(XSSdk.isDebug());
        // Setting FLAG_DEBUGGABLE on the app's ApplicationInfo turns isDebug on; the flag is
        // cleared in finally so that later tests run as non-debug.
        appInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            assertTrue(XSSdk.isDebug());
        } finally {
            appInfo.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void antiFraudRegistersTheDeviceOnce() throws Exception {
        startGame();
        String udid = UnityNative.getUdid();
        // logon/user sends the blackBox and the udid as phoneId; the server's deviceId is then
        // kept as the tdid and becomes the phone id.
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        JSONObject body = awaitRequest("logon/user");
        assertFalse(body.getString("blackBox").isEmpty());
        assertEquals(udid, body.getString("phoneId"));
        awaitEvent("[action=REGISTER:" + server.deviceId + "]");
        assertTrue(UnityNative.hasTDID());
        assertEquals(server.deviceId, UnityNative.getTdid());
        assertEquals(server.deviceId, UnityNative.getPhoneID());

        // A second init after a successful registration sends nothing, so the count stays at one.
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        Thread.sleep(300);
        assertEquals(1, server.requests("logon/user").size());
    }

    @Test
    public void antiFraudServerErrorIsReported() {
        // The forced code shows up in the REGISTER_ERROR_NETWORK_ event, and no tdid is kept.
        server.forceAction = "logon/user";
        server.forceCode = "100003";
        startGame();
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        awaitEvent("[action=REGISTER_ERROR_NETWORK_100003]");
        assertFalse(UnityNative.hasTDID());
    }

    @Test
    public void realNameDialogSubmitsOnlyAChineseName() {
        Activity game = startGame();
        RealNameHelper.showRealNameDialog(game);
        // idle() runs the main looper so that the dialog is showing before getLatestDialog reads
        // it.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.etRealName);
        // A Latin name is refused with a toast and the dialog stays open, so the one vx/real
        // request asserted below comes from the Chinese-character name.
        name.setText("Tom");
        dialog.findViewById(R.id.btSubmit).performClick();
        assertEquals("请填写正确的微信实名姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("张三");
        dialog.findViewById(R.id.btSubmit).performClick();
        assertEquals("张三", awaitRequest("vx/real").getString("realName"));
        waitFor("dialog dismissed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertEquals(1, server.requests("vx/real").size());
    }

    @Test
    public void realNameNeededFromTheConfiguredWithdrawCount() {
        // withOutRN comes from the init config at check/conf; real-name becomes necessary once the
        // counted withdraw results reach it.
        server.initConfig.put("withOutRN", 2);
        startGame();
        // A result counted before the config exists is still counted: count 1 with no config gives
        // false, count 1 below 2 gives false, and count 2 gives true.
        RealNameHelper.onWithdrawResult();
        // no config yet: no real-name check
        assertFalse(RealNameHelper.needRN());
        XSBusi.checkService();
        waitFor("check/conf kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServiceManager.getService(InitConfigService.class).getWithOutRN() == 2;
            }
        });
        assertFalse(RealNameHelper.needRN());
        RealNameHelper.onWithdrawResult();
        assertTrue(RealNameHelper.needRN());
    }

    /**
     * Polls the server's event list until it holds exactly this event string.
     */
    private static void awaitEvent(final String event) {
        waitFor("event " + event, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.events().contains(event);
            }
        });
    }
}
