/*
 * Drives WeChat sign-in for account binding. registerWx creates the IWXAPI once and registers a
 * receiver for the two bind actions, wxLogin sends the auth request, and the outcome comes back
 * later as one of those broadcasts. On success the receiver notifies Unity and the current
 * callback, then calls syncUserInfo, which posts device data and stores the returned WeChat name
 * and image. registerWx must run before wxLogin, because curIwxapi stays null until then.
 */
package com.valrera.android.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.gamemodule.WxBindResult;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import org.json.JSONObject;

public class WxHandler {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI curIwxapi;
    private WXLoginResultCallback mCallback;
    public static final String ACTION_WX_BIND = "action_wx_bind";
    public static final String ACTION_WX_BIND_FAIL = "action_wx_bind_fail";

    /**
     * Reports to whichever callback the latest wxLogin stored in mCallback. The failure message is
     * concatenated onto "", so a missing extra becomes the text "null".
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ACTION_WX_BIND.equals(intent.getAction())) {
                    UnityNative.onRegisterSuccess();
                    if (mCallback != null) {
                        mCallback.onWxBindSuccess();
                    }
                    syncUserInfo();
                } else if (ACTION_WX_BIND_FAIL.equals(intent.getAction())) {
                    if (mCallback != null) {
                        mCallback.onWxBindError("" + intent.getStringExtra("msg"));
                    }
                }
            } catch (Exception ignored) {
                UnityNative.OnEvent("WXBIND_BROCAST_EXCEPTION");
            }
        }
    };

    /**
     * Callback used by wxLoginWithdraw. It forwards success as code 0 with a fixed message and
     * failure as code -1 with the error text.
     */
    private WXLoginResultCallback mWithdrawWXBindResultCallback = new WXLoginResultCallback() {
        @Override
        public void onWxBindSuccess() {
           sendWxBindResultBridge(new WxBindResult(0, "微信绑定成功"));
        }

        @Override
        public void onWxBindError(String error) {
            sendWxBindResultBridge(new WxBindResult(-1, error));
        }
    };


    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String error);
    }


    /**
     * Created lazily in getInstance; being public and non-final, it can also be read or replaced
     * directly.
     */
    public static WxHandler wxHandler = null;

    public static synchronized WxHandler getInstance() {
        if (wxHandler == null) {
            wxHandler = new WxHandler();
        }
        return wxHandler;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and the catch turns
     * that into false.
     */
    public static boolean isWxInstalled() {
        try {
            if (ValreRaApplication.mApplication.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null) {

                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * The API object is created with the application context only on the first call, but the
     * receiver is registered on every call. On API 33 and above it is registered as not exported.
     */
    public IWXAPI registerWx(Context context) {
        Context app = context.getApplicationContext();
        if (curIwxapi == null) {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(app, WX_APP_ID, true);
            iwxapi.registerApp(WX_APP_ID);
            this.curIwxapi = iwxapi;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WX_BIND);
        filter.addAction(ACTION_WX_BIND_FAIL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(mReceiver, filter);
        }
        return this.curIwxapi;
    }

    public void wxLoginWithdraw() {
        wxLogin(mWithdrawWXBindResultCallback);
    }

    /**
     * Stores the callback before the install check so the install-error message reaches it. The
     * state field carries the phone id from UnityNative.
     */
    public void wxLogin(WXLoginResultCallback callback) {
        UnityNative.OnEvent("WXBIND_START");
        this.mCallback = callback;
        if (!isWxInstalled()) {
            if (mCallback != null)
                mCallback.onWxBindError("请安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = UnityNative.getPhoneID();
        curIwxapi.sendReq(req);
    }

    public IWXAPI getIWXAPI() {
        return curIwxapi;
    }


    /**
     * Serializes the result with fastjson and hands it to the bridge under "wxbind", then logs a
     * success or error event depending on code 0.
     */
    private void sendWxBindResultBridge(WxBindResult bindResult) {
        try {
            BridgeHelper.getBridge().XSSdkCallback("wxbind", JSON.toJSONString(bindResult));
            if (bindResult.code == 0) {
                UnityNative.OnEvent("WXBIND_SUCCESS");
            } else {
                UnityNative.OnEvent("WXBIND_ERROR:" + bindResult.msg);
            }
        } catch (Exception ignored) {
            UnityNative.OnEvent("WXBIND_CALLBACK_EXCEPTION");
        }
    }


    /**
     * Sends four UnityNative values to user/account/v2; any exception from building the JSON or
     * from the getters is dropped.
     */
    public void syncUserInfo() {
        try {
            JSONObject userJson = new JSONObject();
            userJson.put("phoneId", UnityNative.getPhoneID());
            userJson.put("mobileInfo", UnityNative.GetDeviceInfo());
            userJson.put("flag", UnityNative.GetRandomId());
            userJson.put("ab", UnityNative.GetUAParam());
            postJson("user/account/v2", userJson.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the response only when its code is "0". vxName and vxImg are stored only if
     * UnityNative.hasRegister() is true, and each becomes null when absent. Request errors and
     * parse failures are ignored.
     */
    private void postJson(String action, String json) {
        HttpRequestHelper.post(action, json, new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String response) {
                try {
                    JSONObject r = new JSONObject(response);
                    if ("0".equals(r.optString("code"))) {
                        JSONObject data = r.getJSONObject("data");
                        if (UnityNative.hasRegister()) {
                            UnityNative.setUserWx(data.optString("vxName", null), data.optString("vxImg", null));
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRequestError() {

            }
        });
    }


}
