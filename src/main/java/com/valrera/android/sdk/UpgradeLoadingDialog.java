/*
 * Shows download progress for an update and lets the user retry or install. Callers drive it
 * through its state calls: onLoadStart, then repeated onLoading, then onLoadFail or
 * onLoadComplete. Each call rewrites the same shared views. Only the last two enable the action
 * button, which forwards to the LoadingDialogCallback.
 */
package com.valrera.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrera.android.sdk.utils.UpgradeHelper;

import java.text.DecimalFormat;

public class UpgradeLoadingDialog extends Dialog {
    private Context mContext;
    private LoadingDialogCallback mCallback;
    private UpgradeHelper.UpdateInfo mUpdateInfo;
    private TextView tvSize;
    private ProgressBar pbLoading;
    private View loadingSpan, closeView;
    private TextView errorTip;
    private Button btUpdate;
    private DecimalFormat format = new DecimalFormat("0.00");

    public UpgradeLoadingDialog(Context context, UpgradeHelper.UpdateInfo info) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_layout_loading);
        mContext = context;
        mUpdateInfo = info;

        tvSize = findViewById(R.id.tvSize);
        pbLoading = findViewById(R.id.loading);
        btUpdate = findViewById(R.id.update);
        loadingSpan = findViewById(R.id.loadingSpan);
        errorTip = findViewById(R.id.errorTip);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // With a forced update the close view is removed and back is ignored, so the dialog stays
        // until its owner dismisses it.
        setCanceledOnTouchOutside(false);
        if (info.force) {
            setCancelable(false);
            closeView.setVisibility(View.GONE);
        } else {
            setCancelable(true);
            closeView.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingDialogCallback(LoadingDialogCallback callback) {
        mCallback = callback;
    }

    /**
     * Resets the size text and the bar, hides any earlier error and disables the button, so an old
     * retry or install listener cannot fire during a download.
     */
    public void onLoadStart() {
        tvSize.setText("");
        pbLoading.setProgress(0);
        loadingSpan.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.INVISIBLE);
        btUpdate.setEnabled(false);
        btUpdate.setText("安装更新");
    }

    /**
     * Byte counts are shown in megabytes with two decimals and the bar in whole percent; e.g.
     * current 5242880 and total 10485760 give "5.00MB/10.00MB" and progress round(50.0) = 50.
     */
    public void onLoading(long current, long total) {
        String currentSize = format.format((float) current / 1024 / 1024) + "MB";
        String totalSize = format.format((float) total / 1024 / 1024) + "MB";
        tvSize.setText(currentSize + "/" + totalSize);
        int progress = Math.round((float) current * 100 / (float) total);
        pbLoading.setProgress(progress);
        loadingSpan.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.INVISIBLE);
        btUpdate.setEnabled(false);
        btUpdate.setText("安装更新");
    }

    /**
     * Each failure or completion replaces the button's listener, so the button carries out only
     * the latest outcome: retry after a failure, install after completion.
     */
    public void onLoadFail() {
        loadingSpan.setVisibility(View.INVISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        errorTip.setText("下载失败，请检查您的网络后重试。");
        btUpdate.setEnabled(true);
        btUpdate.setText("重试");
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.retryLoad();
                }
            }
        });
    }

    public void onLoadComplete() {
        loadingSpan.setVisibility(View.INVISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        errorTip.setText("下载完成");
        btUpdate.setEnabled(true);
        btUpdate.setText("安装更新");
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.install();
                }
            }
        });
    }

    /**
     * Both methods are called only from the enabled action button, and only if a callback was set
     * before the click.
     */
    public interface LoadingDialogCallback {
        void retryLoad();

        void install();
    }
}
