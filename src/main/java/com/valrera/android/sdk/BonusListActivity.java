/*
 * Shows a paged list of users who received bonuses, with a running total. initData requests the
 * first page with maxId 0 under the loading overlay. Scrolling near the end requests later pages
 * silently, using the last loaded record's id as the cursor. Each reply appends to curRecords, and
 * a short or empty page marks the list finished and adds a footer. lastReqTime, loadingMaxId and
 * hasGotOver gate every request, so repeats and requests past the end are dropped.
 */
package com.valrera.android.sdk;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrera.android.sdk.bean.BonusUser;
import com.valrera.android.sdk.bean.BonusUserListBean;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BonusListActivity extends BaseActivity {

    private TextView tvBonusCount;
    private View emptyView;
    private ListView lvBonusUser;
    /**
     * Set once a page returns fewer than 50 records or an empty page follows loaded ones; after
     * that no request is sent.
     */
    private boolean hasGotOver;
    private BonusUserAdapter bonusUserAdapter;
    /**
     * Cursor of the request in flight, or -1 when idle.
     */
    private long loadingMaxId = -1;
    /**
     * All records loaded so far in arrival order; the adapter reads straight from it.
     */
    private List<BonusUser> curRecords = new ArrayList<>();
    private long lastReqTime;
    /**
     * Badge images for the first three rows, indexed by position.
     */
    private int userRankRes[] = new int[]{R.mipmap.ic_bonus_user1, R.mipmap.ic_bonus_user2, R.mipmap.ic_bonus_user3 };

    @Override
    protected void initData() {
        getBonusUserList(0);
    }

    @Override
    protected void initView() {
        super.initView();
        tvBonusCount = findViewById(R.id.bonusCount);
        emptyView = findViewById(R.id.emptyTip);
        lvBonusUser = findViewById(R.id.bonusUserList);
        bonusUserAdapter = new BonusUserAdapter();
        lvBonusUser.setAdapter(bonusUserAdapter);
        lvBonusUser.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. With 20 items, first visible 15 and 4
                // visible, 1 is unseen, which is within 2, so the next page is requested; the
                // empty check stops paging before the first page arrives.
                if (!curRecords.isEmpty() && (totalItemCount - (firstVisibleItem + visibleItemCount)) <= 2) { // 滚动到倒数第二个（或更后）也加载下一页
                    getBonusUserList(getMaxId());
                }
            }
        });

    }

    private void updateBonusCount(int count){
        tvBonusCount.setText("累计领取分红人数："+count);
    }

    private void getBonusUserList(final long maxId) {

        if (System.currentTimeMillis()-lastReqTime < 1000){ // 不允许1秒内重复请求
            return;
        }

        // The time is stored before the checks below, so even a call they drop restarts the
        // one-second window.
        lastReqTime = System.currentTimeMillis();

        // Skips a repeat of the cursor already loading and any request once the end is reached.
        if (maxId == loadingMaxId || hasGotOver) {
            return;
        }
        loadingMaxId = maxId;

        // Only the first page (maxId 0) shows the overlay; later pages load in the background.
        final boolean silence = maxId != 0;
        Map<String,Object> params = new HashMap<>();
        params.put("maxId",maxId);

        if (!silence){
            showLoading();
        }

        postRequest("vx/dividend", params, new RequestHandler<BonusUserListBean>() {
            @Override
            public void onPostRequestSuccess(String path, @Nullable final BonusUserListBean respData, String respText) {
                // BaseActivity calls success only with a non-null bean, so respData is not null
                // here; the runnable re-checks isFinishing because the activity may close before
                // it runs.
                onUpdateListOver(silence);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (respData.data != null) {
                            updateBonusCount(respData.data.nums);
                            if (respData.data.userDailyDividends != null){
                                updateRecordList(respData.data.userDailyDividends);
                            }
                        }
                    }
                });

            }

            @Override
            public void onPostRequestFail(String path, int type, String errorMessage) {
                onUpdateListOver(silence);

            }

            @Override
            public void onPostRequestServerError(String path, String code, String errorMessage) {
                onUpdateListOver(silence);
            }
        });


    }

    /**
     * Every outcome comes through here, so the first page's overlay is hidden and loadingMaxId is
     * cleared, letting the same cursor be requested again.
     */
    private void onUpdateListOver(boolean silence){
        if (!silence) {
            hideLoading();
        }
        loadingMaxId = -1;
    }

    /**
     * Returns the last record's id as the next page cursor, or 0 when nothing is loaded or that
     * record is null.
     */
    private long getMaxId(){
        if (!curRecords.isEmpty()){
            BonusUser bonusUser = curRecords.get(curRecords.size() - 1);
            if (bonusUser != null){
                return bonusUser.id;
            }
        }
        return 0;
    }

    private void updateRecordList(List<BonusUser> records) {
        if (records != null && !records.isEmpty()) { // 说明有 多少加载多少
            lvBonusUser.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            curRecords.addAll(records);
            bonusUserAdapter.notifyDataSetChanged();
            // A page under 50 is taken as the last: 37 records sets hasGotOver, while a full 50
            // leaves paging open until an empty reply ends it.
            if (records.size() < 50) { // 小于50， 说明后台没有更多了
                hasGotOver = true;
                // Checking the footer count keeps the end-of-list text from being added twice.
                if (lvBonusUser.getFooterViewsCount() == 0) {
                    lvBonusUser.addFooterView(getFootView());
                }
            }

        } else {
            // An empty first reply hides the list and shows the empty tip instead of a footer.
            if (curRecords.isEmpty()) {
                lvBonusUser.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else { // 说明都没了
                hasGotOver = true;
                if (lvBonusUser.getFooterViewsCount() == 0) {
                    lvBonusUser.addFooterView(getFootView());
                }

            }
        }

    }


    private TextView getFootView() {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.GRAY);
        textView.setText("以上是全部记录");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, 0, Utils.dip2px(this, 15));
        textView.setTextSize(14);
        return textView;
    }


    private class BonusUserAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public BonusUser getItem(int position) {
            return curRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(BonusListActivity.this).inflate(R.layout.item_bonususer_layout,null);
                ViewHolder holder = new ViewHolder();
                holder.tvRank = convertView.findViewById(R.id.rank);
                holder.tvDate = convertView.findViewById(R.id.date);
                holder.tvName = convertView.findViewById(R.id.name);
                holder.ivAvatar = convertView.findViewById(R.id.avatar);
                holder.itemView = convertView.findViewById(R.id.container);
                convertView.setTag(holder);
            }

            BonusUser bonusUser = getItem(position);
            ViewHolder holder = ( ViewHolder) convertView.getTag();

            // Rows are recycled, so the margin is set on every row: the last gets 10dp bottom
            // space and the rest are reset to 0; the cast needs the container's parent to be a
            // FrameLayout.
            if (position == (getCount() -1)){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = Utils.dip2px(BonusListActivity.this,10);
                holder.itemView.setLayoutParams(params);
            }else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = 0;
                holder.itemView.setLayoutParams(params);
            }

            // Positions 0 to 2 show a badge with no text; from position 3 the rank is position +
            // 1, so position 3 shows 4, and the background is cleared in case a recycled row still
            // holds a badge.
            if (position < 3){
                holder.tvRank.setText("");
                holder.tvRank.setBackgroundResource(userRankRes[position]);
            }else{
                holder.tvRank.setBackground(null);
                holder.tvRank.setText((position +1 )+"");
            }

            Glide.with(BonusListActivity.this)
                    .load(bonusUser.imgUrl)
                    .into(holder.ivAvatar);

            holder.tvName.setText(bonusUser.nickName+"");
            if (!TextUtils.isEmpty(bonusUser.ctimeStr)){
                // Breaks the time string onto two lines at each space and puts spaces around each
                // colon.
                holder.tvDate.setText(bonusUser.ctimeStr.replace(" ","\n").replace(":"," : "));
            }else{
                holder.tvDate.setText("");
            }

            return convertView;
        }

        private  class  ViewHolder{
            public TextView tvRank;
            public TextView tvName;
            public TextView tvDate;
            public ImageView ivAvatar;
            public View itemView;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bonus_layout;
    }

}
