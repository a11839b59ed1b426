/*
 * Binds one ranking entry to each list row. The first three rows show a medal image instead of a
 * number, and later rows show their 1-based rank as text. Avatar, nickname, point and amount fall
 * back to defaults when the entry leaves them null. The rank comes from the row position, so it
 * follows the order of the list the adapter is given, not any value in the data.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrera.android.sdk.BaseAdapter;
import com.valrera.android.sdk.BaseViewHolder;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.module.RankBean;

public class RankAdapter extends BaseAdapter<RankBean.DataBean.ActivesBean> {
    /**
     * Kept so Glide can load each avatar within this context.
     */
    private final Context context;

    public RankAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
    }

    @Override
    protected void bindData(BaseViewHolder holder, RankBean.DataBean.ActivesBean data, int position) {
        ImageView imvRankNum = holder.getImageView(R.id.imv_rank_num);
        TextView tvRankNum = holder.getTextView(R.id.tv_rank_num);
        ImageView imvUser = holder.getImageView(R.id.imv_user);
        TextView tvName = holder.getTextView(R.id.tv_name);
        TextView tvActive = holder.getTextView(R.id.tv_active);
        TextView tvMoney = holder.getTextView(R.id.tv_money);
        // Positions 0 to 2 show a medal and hide the text rank. Every branch sets the visibility
        // of both views, so a row bound earlier for another position cannot keep the wrong view
        // shown.
        if (position == 0) {
            imvRankNum.setVisibility(View.VISIBLE);
            tvRankNum.setVisibility(View.GONE);
            imvRankNum.setImageResource(R.mipmap.ic_rank_num_1);
        } else if (position == 1) {
            imvRankNum.setVisibility(View.VISIBLE);
            tvRankNum.setVisibility(View.GONE);
            imvRankNum.setImageResource(R.mipmap.ic_rank_num_2);
        } else if (position == 2) {
            imvRankNum.setVisibility(View.VISIBLE);
            tvRankNum.setVisibility(View.GONE);
            imvRankNum.setImageResource(R.mipmap.ic_rank_num_3);
        } else {
            imvRankNum.setVisibility(View.GONE);
            tvRankNum.setVisibility(View.VISIBLE);
            // Position is 0-based, so position 3 shows "4".
            tvRankNum.setText((position + 1) + "");
        }

        String url;
        if (data.getImg() != null) {
            url = data.getImg();
        } else {
            // A null image URL becomes an empty string before it is passed to Glide.
            url = "";
        }
        Glide.with(context).load(url).into(imvUser);

        if (data.getNickName() != null) {
            tvName.setText(data.getNickName());
        } else {
            tvName.setText("");
        }
        if (data.getPoint() != null) {
            tvActive.setText(data.getPoint());
        } else {
            // Missing point and amount values show "0" instead of an empty field.
            tvActive.setText("0");
        }
        if (data.getMamont() != null) {
            tvMoney.setText(data.getMamont());
        } else {
            tvMoney.setText("0");
        }
    }
}
