/*
 * Reward popup for a task. Building it immediately shows an interstitial ad and, separately, posts
 * ptask/draw for the task ID. The ad's outcome has no effect on the reward. Whatever the request
 * yields, including 0 on any failure, is shown as "+N" on the UI thread and passed to the optional
 * callback.
 */
package com.valrera.android.xsbusi.view.task;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 领取任务奖励弹窗：播放插屏，向服务器领取奖励
 */
public class GetRewardPopup extends FrameLayout {
    private final Activity activity;
    private final TextView tvReward;
    /**
     * Because the request starts in the constructor, the callback only gets the result if it is
     * set before onResult runs.
     */
    private OnGetRewardCallback callback;

    public GetRewardPopup(Activity activity, final FrameLayout root, String taskId) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_get_reward, this);
        tvReward = view.findViewById(R.id.tv_reward);
        view.findViewById(R.id.imv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(GetRewardPopup.this);
            }
        });
        showAd();
        getReward(taskId);
    }

    public void setOnGetRewardCallback(OnGetRewardCallback callback) {
        this.callback = callback;
    }

    /**
     * Every ad callback is empty. The ad is shown for display only, and the reward request does
     * not wait for it.
     */
    private void showAd() {
        AdData adData = new AdData();
        adData.setType("interstitial");
        adData.setSource("task");
        XSAdSdk.showActivityInterstitial(activity, adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
            }

            @Override
            public void onAdOver() {
            }

            @Override
            public void onAdOver(String sourceId) {
            }

            @Override
            public void onAdError() {
            }

            @Override
            public void onAdCD() {
            }
        });
    }

    private void getReward(String taskId) {
        Map<String, String> map = new HashMap<>();
        map.put("mobileInfo", UnityNative.GetDeviceInfo());
        map.put("phoneId", UnityNative.getPhoneID());
        map.put("taskId", taskId);
        HttpRequestHelper.post("ptask/draw", new Gson().toJson(map), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(final String resp) {
                // The reward stays 0 when the code is not "0", when data is missing, or when the
                // response cannot be parsed. A failure cannot be told apart from a reward of 0.
                int reward = 0;
                try {
                    RewardBean bean = new Gson().fromJson(resp, RewardBean.class);
                    if (bean != null && "0".equals(bean.code) && bean.data != null) {
                        reward = bean.data.reward;
                    }
                } catch (Exception e) {
                }
                onResult(reward);
            }

            @Override
            public void onRequestError() {
                onResult(0);
            }
        });
    }

    /**
     * The update is posted to the activity's UI thread because it touches a view. If it is already
     * on that thread, runOnUiThread runs it immediately.
     */
    private void onResult(final int reward) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvReward.setText("+" + reward);
                if (callback != null) {
                    callback.onGetRewardResult(reward);
                }
            }
        });
    }

    /**
     * The code field comes from BaseRespBean. Gson fills the private data field by reflection, so
     * its name must match the JSON key.
     */
    private static class RewardBean extends BaseRespBean {
        private RewardData data;
    }

    /**
     * The field name reward must match the JSON key. A missing key leaves it at 0.
     */
    private static class RewardData {
        private int reward;
    }

    /**
     * The callback receives 0 both for a failed request and for a real reward of 0.
     */
    public interface OnGetRewardCallback {
        void onGetRewardResult(int reward);
    }
}
