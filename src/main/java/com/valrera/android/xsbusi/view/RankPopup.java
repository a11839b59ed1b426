/*
 * Shows the daily activity ranking as a full-screen view. On creation it posts to user/active,
 * then on the UI thread fills in the bonus, the activity progress, the user's own rank and the
 * ranking list from the parsed RankBean. An unbound user is registered with
 * RankHelper.WXBindObservable. A bind notification reloads the data, stops observing and marks the
 * rank data cached in UnityNative as bound; detaching from the window also stops observing.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.unity3d.player.RankViewControl;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.module.RankBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RankPopup extends FrameLayout implements View.OnClickListener, Observer {
    private final Context context;
    private final AVLoadingIndicatorView avi;
    private final TextView tvBonus;
    private final TextProgressBar pbActive;
    private final ImageView imvBindWx;
    private final TextView tvExpectMoney;
    private final TextView tvMyRank;
    private final RecyclerView rvRank;
    private final TextView tvNoData;

    /**
     * Inflates activity_ranking into this view and shows the bar at 0, labelled 0.0/100, until the
     * request returns.
     */
    public RankPopup(Context context, FrameLayout content) {
        super(context);
        UnityNative.OnEvent("daily_reward_show");
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_ranking, this);
        this.avi = view.findViewById(R.id.avi);
        ImageView imvClose = view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(this);
        this.tvBonus = view.findViewById(R.id.tv_bonus);
        ImageView imvRankTip = view.findViewById(R.id.imv_rank_tip);
        imvRankTip.setOnClickListener(this);
        this.pbActive = view.findViewById(R.id.pb_active);
        pbActive.startAnimation(0);
        pbActive.setText("0.0" + "/100");
        this.imvBindWx = view.findViewById(R.id.imv_bind_wx);
        this.tvExpectMoney = view.findViewById(R.id.tv_expect_money);
        this.tvMyRank = view.findViewById(R.id.tv_myRank);
        ImageView imvYesterday = view.findViewById(R.id.imv_yesterday);
        imvYesterday.setOnClickListener(this);
        this.rvRank = view.findViewById(R.id.rv_rank);
        this.tvNoData = view.findViewById(R.id.tv_noData);

        // Type 1 is the only value this class passes, both here and after a bind.
        getRankData(1);
    }

    /**
     * Shows the loading indicator and posts the device info, phone id and type as JSON. The
     * response is handled only on the UI thread of the activity held by
     * AdVideoHelper.mainActivity.
     */
    private void getRankData(int type) {
        avi.smoothToShow();
        Map<String, Object> map = new HashMap<>();
        map.put("mobileInfo", UnityNative.GetDeviceInfo());
        map.put("phoneId", UnityNative.getPhoneID());
        map.put("type", type);
        HttpRequestHelper.post("user/active", new Gson().toJson(map), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String response) {
                // If that activity is gone the result is dropped, and the loading indicator stays
                // shown.
                if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
                    return;
                }
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            RankBean rankBean = null;
                            try {
                                rankBean = new Gson().fromJson(response, RankBean.class);
                            } catch (Exception e) { // not JSON: no data
                            }
                            // Success needs a parsed bean with code "0" and data present. Anything
                            // else shows the empty-state text and a toast carrying the server
                            // message, or the retry prompt when there is none.
                            if (rankBean != null && rankBean.getCode().equals("0") && rankBean.getData() != null) {
                                setView(rankBean.getData());
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                                Toast.makeText(context, rankBean != null && rankBean.getMsg() != null ? rankBean.getMsg() : "未获取到数据,请重试", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "未获取到数据,请重试", Toast.LENGTH_LONG).show();
                        }
                        avi.smoothToHide();
                    }
                });
            }

            @Override
            public void onRequestError() {
                if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
                    return;
                }
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvNoData.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "未获取到数据,请重试", Toast.LENGTH_LONG).show();
                        avi.smoothToHide();
                    }
                });
            }
        });
    }

    /**
     * Copies the withdraw flags into RankHelper's static fields from the server data. A user who
     * can withdraw but has not yet done so gets the withdraw popup straight away.
     */
    private void setView(RankBean.DataBean data) {
        RankHelper.isWithdrawed = data.isWithdrawed();
        RankHelper.isCanWithdraw = data.isCanWithdraw();
        if (!RankHelper.isWithdrawed && RankHelper.isCanWithdraw) {
            RankHelper.showRankWithdrawPopup();
        }

        String bonus;
        if (data.getTdAmount() != null) {
            bonus = data.getTdAmount() + "元";
        } else {
            bonus = "0元";
        }
        // The amount gets the yuan suffix before RankHelper.changTvSize formats it, so "12.5"
        // becomes "12.5元".
        tvBonus.setText(RankHelper.changTvSize(bonus));

        if (data.getMyPoint() != null) {
            float active = Float.parseFloat(data.getMyPoint());
            // The bar is capped at 100 and otherwise rounded: 57.6 animates to 58, while the label
            // keeps the raw float as "57.6/100".
            if (active >= 100) {
                pbActive.startAnimation(100);
            } else {
                pbActive.startAnimation(Math.round(active));
            }
            pbActive.setText(active + "/100");
        }

        if (data.isVxed()) {
            tvMyRank.setVisibility(View.VISIBLE);
            imvBindWx.setVisibility(View.GONE);
            if (data.getMyPoint() != null) {
                // Only bound users with at least 100 points get a rank; below that the rank shows
                // "--".
                if (Float.parseFloat(data.getMyPoint()) < 100) {
                    tvExpectMoney.setText("活跃度未达100");
                    tvMyRank.setText("--");
                } else {
                    tvMyRank.setText(data.getMyNum() + "");
                    // A rank above 100 shows the gap to 100, so rank 130 reads as 30 places short.
                    // Rank 100 or better shows the estimated amount, which defaults to 0.
                    if (data.getMyNum() > 100) {
                        tvExpectMoney.setText("还差" + (data.getMyNum() - 100) + "名即可获得大额奖励");
                    } else {
                        tvExpectMoney.setText("预估奖励" + (data.getMyAmount() != null ? data.getMyAmount() : "0") + "元 明日可提现");
                    }
                }
            } else {
                tvExpectMoney.setText("活跃度未达100");
                tvMyRank.setText("--");
            }

        } else {
            // Unbound users subscribe to bind events so update can reload after binding. The bind
            // image gets its click listener only on this path.
            RankHelper.WXBindObservable.getInstance().addObserver(this);
            tvMyRank.setVisibility(View.GONE);
            imvBindWx.setVisibility(View.VISIBLE);
            imvBindWx.setOnClickListener(this);
            tvExpectMoney.setText("未绑定微信，无法参与排名");
        }
        // A new adapter and layout manager are set on each load, so a reload after binding
        // replaces the list instead of adding to it.
        if (data.getActives() != null && data.getActives().size() > 0) {
            rvRank.setLayoutManager(new LinearLayoutManager(context));
            RankAdapter rankAdapter = new RankAdapter(context, R.layout.item_rank);
            rvRank.setAdapter(rankAdapter);
            rankAdapter.setData(data.getActives());
            tvNoData.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imv_close) {
            RankViewControl.removePopup();
        } else if (v.getId() == R.id.imv_bind_wx) {
            // Tapping bind does nothing once UnityNative reports the user as registered.
            if (UnityNative.hasRegister()) {
                return;
            }
            RankHelper.bindWX();
        } else if (v.getId() == R.id.imv_rank_tip) {
            RankHelper.showRankTipPopup();
        } else if (v.getId() == R.id.imv_yesterday) {
            RankHelper.showRankYdPopup();
        }
    }

    /**
     * Unregisters so the shared observable stops notifying a view that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RankHelper.WXBindObservable.getInstance().deleteObserver(this);
    }

    /**
     * Runs on a bind notification: logs the event, reloads the ranking, stops observing, and
     * patches the cached rank JSON so its data reads as bound.
     */
    @Override
    public void update(Observable o, Object arg) {
        UnityNative.OnEvent("daily_reward_wechat");
        getRankData(1);
        RankHelper.WXBindObservable.getInstance().deleteObserver(this);
        // The cached JSON is rewritten only when it is non-empty and parses with data present.
        if (UnityNative.getRankData().length() > 0) {
            RankBean bean = new Gson().fromJson(UnityNative.getRankData(), RankBean.class);
            if (bean != null && bean.getData() != null) {
                bean.getData().setVxed(true);
                UnityNative.setRankData(new Gson().toJson(bean));
            }
        }
    }
}
