/*
 * Offers a one-tap withdrawal of the ranking reward. A tap on the background starts a WeChat bind
 * and registers with RankHelper.WXBindObservable, unless UnityNative reports the user as
 * registered, in which case it posts a withdraw request. A success code sets the shared RankHelper
 * flags to withdrawn and no longer withdrawable. A bind notification only logs and unregisters, so
 * the user must tap again to withdraw.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenbedex.android.shell.FMAgent;

import com.google.gson.Gson;
import com.unity3d.player.RankViewControl;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RankWithdrawPopup extends FrameLayout implements Observer {
    private final Context context;
    private final AVLoadingIndicatorView avi;

    public RankWithdrawPopup(Context context, FrameLayout content) {
        super(context);
        UnityNative.OnEvent("get_window_show");
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_rank_withdraw, this);
        ImageView imvBg = view.findViewById(R.id.imv_bg);
        this.avi = view.findViewById(R.id.avi);
        // The indicator starts hidden and is shown only while a withdraw request is in flight.
        avi.smoothToHide();

        imvBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen on each tap, so a user who binds and then taps again goes
                // straight to withdrawal.
                if (!UnityNative.hasRegister()) {
                    // 未绑定
                    RankHelper.WXBindObservable.getInstance().addObserver(RankWithdrawPopup.this);
                    RankHelper.bindWX();
                } else {
                    // 绑定
                    withdrawal();
                }
            }
        });

        ImageView imvClose = view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityNative.OnEvent("withdrawal_window_close");
                RankViewControl.removePopup();
            }
        });
    }

    /**
     * Builds the withdraw request: the blackBox value from FMAgent.onEvent for XSBusi.context,
     * fixed types 15, n 0 and amount "0", plus the phone id, device info, random id and UA
     * parameter from UnityNative.
     */
    private void withdrawal() {
        avi.smoothToShow();
        Map<String, Object> map = new HashMap<>();
        map.put("blackBox", FMAgent.onEvent(XSBusi.context));
        map.put("types", 15);
        map.put("n", 0);
        map.put("amount", "0");
        map.put("phoneId", UnityNative.getPhoneID());
        map.put("mobileInfo", UnityNative.GetDeviceInfo());
        map.put("flag", UnityNative.GetRandomId());
        map.put("ab", UnityNative.GetUAParam());

        HttpRequestHelper.post("withdraw", new Gson().toJson(map), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String response) {
                if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
                    return;
                }
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The popup is removed as soon as any response arrives, before the result
                        // is read, so the toast is the only feedback.
                        RankViewControl.removePopup();
                        avi.smoothToHide();
                        if (response != null) {
                            BaseRespBean resp;
                            // A response that does not parse shows a retry toast and skips the
                            // flag updates.
                            try {
                                resp = new Gson().fromJson(response, BaseRespBean.class);
                            } catch (Exception e) { // not JSON
                                Toast.makeText(context, "请重试", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Codes "0" and "100025" both count as success. Any other code leaves
                            // the flags unchanged but still shows the server message.
                            if (resp.code.equals("0") || resp.code.equals("100025")) {
                                RankHelper.isWithdrawed = true;
                                RankHelper.isCanWithdraw = false;
                                UnityNative.OnEvent("withdrawal_window_success");
                            }
                            Toast.makeText(context, resp.msg != null ? resp.msg : "请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onRequestError() {
                // On a request error the popup stays open, so the user can tap again.
                if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
                    return;
                }
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请重试", Toast.LENGTH_LONG).show();
                        avi.smoothToHide();
                    }
                });
            }
        });
    }

    /**
     * Only logs and unregisters; withdrawal waits for the next tap on the background.
     */
    @Override
    public void update(Observable o, Object arg) {
        UnityNative.OnEvent("daily_reward_wechat");
        RankHelper.WXBindObservable.getInstance().deleteObserver(this);
    }
}
