/*
 * Dialog-like view added to a root FrameLayout. It shows a tip and one confirm button whose action
 * depends on type. Type 1 cancels a running task through a listener. Any other type opens the
 * system screen that lets this app install unknown apps. Confirm and close both remove the view
 * from root.
 */
package com.valrera.android.xsbusi.view.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;

/**
 * 任务提示弹窗 type 1:有任务进行中 type 0:需要安装权限
 */
public class DownloadTipPopup extends FrameLayout {
    private OnCancelListener listener;

    public DownloadTipPopup(final Activity activity, final FrameLayout root, String tip, final int type) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_download_tip, this);
        TextView tvTip = view.findViewById(R.id.tv_tip);
        tvTip.setText(tip);
        Button btConfirm = view.findViewById(R.id.bt_confirm);
        // Only type 1 is treated specially. Every other value, not just 0, gets the settings
        // action.
        btConfirm.setText(type == 1 ? "取消任务" : "去设置");
        btConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // If no listener is set, confirming a type 1 popup only closes it.
                    if (listener != null) {
                        listener.onCancelTask();
                    }
                } else {
                    // This opens the per-app "install unknown apps" setting for this package. The
                    // constant exists from Android API level 26.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
                root.removeView(DownloadTipPopup.this);
            }
        });
        view.findViewById(R.id.imv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(DownloadTipPopup.this);
            }
        });
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.listener = listener;
    }

    public interface OnCancelListener {
        void onCancelTask();
    }
}
