/*
 * Receives the WeChat auth result and turns it into a server-side account binding. onCreate hands
 * the launching intent to the WeChat API, which calls back onResp. A successful response whose
 * state matches this device's phone ID has its code posted to vx/token. The result is announced by
 * the broadcast "action_wx_bind", or "action_wx_bind_fail" with a msg extra, before the activity
 * finishes.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import org.json.JSONObject;

public class XSWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors while handling the intent are swallowed, so the entry event below is still
        // logged.
        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WxHandler.getInstance().getIWXAPI().handleIntent(getIntent(), this);
        } catch (Exception e) {
        }
        UnityNative.OnEvent("WXBIND_ENTRY_CREATE");
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any nonzero error code, including a user cancel, is reported as a failed binding.
        if (baseResp.errCode != 0) {
            onBindFail("微信绑定失败");
            finish();
        } else {
            String phoneId = UnityNative.getPhoneID();
            // The cast assumes every response reaching this point is an auth response.
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (phoneId.equals(resp.state)) {// 只处理 state 与本机 phoneId 一致的授权回调
                bindWx(resp.code);
            } else {
                // A response meant for another phone ID closes the activity with no broadcast.
                finish();
            }
        }
    }

    private void bindWx(String code) {
        try {
            UnityNative.OnEvent("WXBIND_ENTRY_CODE");
            JSONObject object = new JSONObject();
            object.put("phoneId", UnityNative.getPhoneID());
            object.put("code", code);
            // The reply's code field decides the result: "0" is success, any other value fails
            // with the server's msg, and unreadable replies and network errors get fixed messages.
            HttpRequestHelper.post("vx/token", object.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(String responseStr) {
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        String code = object.optString("code");
                        if ("0".equals(code)) {
                            onBindSuccess();
                        } else {
                            String msg = object.optString("msg");
                            onBindFail(msg);
                        }
                    } catch (Exception e) {
                        onBindFail("微信绑定失败，请重试");
                    }
                }

                @Override
                public void onRequestError() {
                    onBindFail("微信绑定失败，请检查网络状态");
                }
            });
        } catch (Exception e) {
            onBindFail("微信绑定失败");
        }
    }

    /**
     * Each path through onBindFail or onBindSuccess finishes the activity after sending its
     * broadcast.
     */
    private void onBindFail(String msg) {
        UnityNative.OnEvent("WXBIND_ENTRY_FAIL");
        Intent intent = new Intent("action_wx_bind_fail");
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
        finish();
    }

    private void onBindSuccess() {
        UnityNative.OnEvent("WXBIND_ENTRY_SUCCESS");
        sendBroadcast(new Intent("action_wx_bind"));
        finish();
    }
}
