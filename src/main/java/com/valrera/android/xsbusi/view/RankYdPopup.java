/*
 * Popup that shows yesterday's ranking. It posts a user/active request with type 2 as soon as it
 * is built and shows a loading indicator while it waits. The reply is handled on the main
 * activity's UI thread: a valid reply fills a RecyclerView through RankAdapter, and a failure
 * shows the no-data text and a toast. The close icon asks RankViewControl to remove the popup.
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

/**
 * 昨日排行
 */
public class RankYdPopup extends FrameLayout {
    private final Context context;
    private final AVLoadingIndicatorView avi;
    private final RecyclerView rvRank;
    private final TextView tvNoData;

    /**
     * The layout is inflated with this view as its parent, and the network request starts right
     * away. Creating the popup is therefore enough to start loading.
     */
    public RankYdPopup(Context context, FrameLayout content) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_rank_yd, this);
        this.avi = view.findViewById(R.id.avi);
        ImageView imvClose = view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RankViewControl.removePopup();
            }
        });
        this.rvRank = view.findViewById(R.id.rv_rank);
        this.tvNoData = view.findViewById(R.id.tv_noData);

        getRankData();
    }

    /**
     * The spinner is shown before the request. Every branch that reaches the UI thread hides it
     * again.
     */
    private void getRankData() {
        avi.smoothToShow();
        Map<String, Object> map = new HashMap<>();
        map.put("mobileInfo", UnityNative.GetDeviceInfo());
        map.put("phoneId", UnityNative.getPhoneID());
        map.put("type", 2);
        HttpRequestHelper.post("user/active", new Gson().toJson(map), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(final String response) {
                // If the main activity reference is missing or cleared, the reply is dropped. No
                // view is touched, and the loading indicator is never hidden.
                if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
                    return;
                }
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or one that fails to parse leaves rankBean null. That
                        // sends the code to the fallback branch with the default message.
                        RankBean rankBean = null;
                        try {
                            rankBean = response != null ? new Gson().fromJson(response, RankBean.class) : null;
                        } catch (Exception e) { // not JSON: no data
                        }
                        // A reply counts as success only when it has code "0" and non-null data.
                        // Any other code shows the no-data text.
                        if (rankBean != null && "0".equals(rankBean.getCode()) && rankBean.getData() != null) {
                            setView(rankBean.getData());
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            // The server's msg is shown when the reply parsed and carries one.
                            // Otherwise the fixed retry text is used.
                            Toast.makeText(context, rankBean != null && rankBean.getMsg() != null ? rankBean.getMsg() : "未获取到数据,请重试", Toast.LENGTH_LONG).show();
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
     * Each call installs a new layout manager and adapter. A null or empty actives list only shows
     * the no-data text and leaves the list as it was.
     */
    private void setView(RankBean.DataBean data) {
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
}
