/*
 * Binds each task to a row: icon loaded with Glide, name, description, reward shown as "+n", and a
 * status button. The button's label, colours, background and enabled state follow the task status.
 * A button tap is passed, with the row position, to the registered OnClickTaskCallback after a
 * two-second repeat-tap guard shared by all rows.
 */
package com.valrera.android.xsbusi.view.task;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrera.android.sdk.BaseAdapter;
import com.valrera.android.sdk.BaseViewHolder;
import com.valrera.android.sdk.R;

public class DownloadAdapter extends BaseAdapter<TaskBean.DataBean.ProjectTaskList> {

    private final Activity context;

    private int pagePosition = 0;

    public DownloadAdapter(Activity context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    public void setType(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final TaskBean.DataBean.ProjectTaskList dl, final int position) {
        //应用图标
        ImageView imvApp = holder.getImageView(R.id.imv_app);
        Glide.with(context).load(dl.getIcon() != null ? dl.getIcon() : "").into(imvApp);
        //应用名称
        TextView tvAppName = holder.getTextView(R.id.tv_app_name);
        String appName = dl.getName() != null ? dl.getName() : "";
        tvAppName.setText(appName);
        //任务介绍
        TextView tvDescription = holder.getTextView(R.id.tv_description);
        String taskInfo = dl.getTaskInfo() != null ? dl.getTaskInfo() : "";
        tvDescription.setText(taskInfo);
        //任务奖励
        TextView tvReward = holder.getTextView(R.id.tv_reward);
        // The reward is joined to the string directly, so a reward of 50 shows as "+50".
        String rewardTips = "+" + dl.getReward();
        tvReward.setText(rewardTips);
        Button btStatus = holder.getButton(R.id.bt_status);
        //任务状态·0未启动，1可以领取奖励（已安装并且上报），2可以继续领取（取消了上一个任务），3正在执行，4已经完成
        int state = dl.getStatus();
        // Status 4 disables the button, so finished rows never call back. Any other status outside
        // 0 to 4 leaves the button as it was.
        switch (state) {
            case 0:
            case 2:
                btStatus.setText("去完成");
                btStatus.setTextColor(Color.parseColor("#ffffff"));
                btStatus.setBackgroundResource(R.drawable.dl_withdraw_bt);
                btStatus.setEnabled(true);
                break;
            case 1:
                btStatus.setText("去领取");
                btStatus.setTextColor(Color.parseColor("#666666"));
                btStatus.setBackgroundResource(R.drawable.dl_get_bt);
                btStatus.setEnabled(true);
                break;
            case 3:
                btStatus.setText("进行中");
                btStatus.setTextColor(Color.parseColor("#666666"));
                btStatus.setBackgroundResource(R.drawable.dl_task_ing_bt);
                btStatus.setEnabled(true);
                break;
            case 4:
                btStatus.setText("已完成");
                btStatus.setTextColor(Color.parseColor("#ffffff"));
                btStatus.setBackgroundResource(R.drawable.dl_finish_bt);
                btStatus.setEnabled(false);
                break;
        }
        // The position captured at bind time is what the activity uses as an index into its
        // unfinished list.
        btStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                if (isFastDoubleClick()) {
                    return;
                }
                callback.onClickTask(position);
            }
        });
    }

    /**
     * One timestamp for the whole adapter, so a tap on any row within two seconds of the last
     * accepted tap on any row is dropped.
     */
    private long lastClickTime;

    private boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Only gaps strictly between 0 and 2000 ms are rejected, and rejected taps do not move
        // lastClickTime. For example, taps at 0, 1500 and 2100 ms are accepted, rejected and
        // accepted.
        if (0 < timeD && timeD < 2 * 1000L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    private OnClickTaskCallback callback;

    public void setOnClickTaskCallback(OnClickTaskCallback callback) {
        this.callback = callback;
    }

    public interface OnClickTaskCallback {
        void onClickTask(int position);
    }
}
