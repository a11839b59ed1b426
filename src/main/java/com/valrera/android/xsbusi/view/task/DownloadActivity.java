/*
 * Lists the user's app-install tasks from the ptask/list endpoint in an unfinished tab and a
 * finished tab, and carries each task through download, install and reward. onResume fetches the
 * list, and updateView sorts it into noFinishList and alFinishList and records the running task. A
 * row tap reaches onClickTask, which uses the row's status and the running-task flag to do one of
 * four things: launch the installed app, offer to cancel the running task, start the permission
 * check then the download and install chain, or open the reward popup. A successful cancel and
 * every reward result refetch the list, so the shared lists and flags are rebuilt from the
 * server's answer.
 */
package com.valrera.android.xsbusi.view.task;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.sdk.core.imageloader.utils.L;
import com.valrera.android.sdk.BaseActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.manager.ADActivityInterstitialManager;
import com.valrera.android.sdk.permission.Action;
import com.valrera.android.sdk.permission.AndPermission;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.GameDataService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity implements View.OnClickListener, DownloadAdapter.OnClickTaskCallback, DownloadTipPopup.OnCancelListener, GetRewardPopup.OnGetRewardCallback {

    public final static int INSTALL_CODE = 10001;

    /**
     * Storage permissions that checkPermission asks for together before a download may start.
     */
    private final String[] PERMISSIONS_NEED = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DownloadAdapter adapter;

    /**
     * Tasks with status 4. updateView clears and refills this list on each successful list
     * response.
     */
    private List<TaskBean.DataBean.ProjectTaskList> alFinishList;

    /**
     * Every task that is not status 4, except tasks for this app's own package. onClickTask reads
     * row positions from this list. Rows in the finished tab have status 4, and the adapter
     * disables their buttons, so taps only come from rows of this list.
     */
    private List<TaskBean.DataBean.ProjectTaskList> noFinishList;

    private TextView tvPendingFinish;

    private TextView tvAlreadyFinish;

    private TextView tvNoData;

    /**
     * Id, as a string, of the last status-3 task seen by updateView. cancelTask sends it and sets
     * it to "0" on success.
     */
    private String taskDoingId;

    /**
     * Static, so it is shared by all instances of this activity. It stops a second download from
     * starting while one runs. It is cleared on a download error, or once the file is fully
     * received.
     */
    private static boolean isDownload;

    private AVLoadingIndicatorView avi;

    private boolean isFirstRequest = true;

    private RiseNumberTextView tvRedPackNum;

    /**
     * Amount from the previous list response, used as the start of the count animation. For
     * example, a response of 120 followed by 150 animates from 120 to 150.
     */
    private int lastReward = 0;

    /**
     * True when the last non-empty list held at least one status-3 task. onClickTask then only
     * lets that running task be resumed.
     */
    private boolean isHaveDoingTask = false;

    /**
     * Latest progress item of the running download. onComplete compares its progress with its
     * total to tell whether the file is whole, then sets it back to null.
     */
    private DownloadManager.DownloadInfo dlInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download;
    }

    /**
     * Binds views and click handlers and creates the adapter. The task list itself is not loaded
     * here but in onResume, which runs after this on every visit.
     */
    @Override
    protected void initData() {
        //埋点上报
        UnityNative.OnEvent("task_packet_page_success");
        //数据初始化
        noFinishList = new ArrayList<>();
        alFinishList = new ArrayList<>();
        avi = findViewById(R.id.avi);
        ImageView imvBack = findViewById(R.id.imv_back);
        imvBack.setOnClickListener(this);
        tvNoData = findViewById(R.id.tv_noData);
        tvRedPackNum = findViewById(R.id.tv_red_pack_num);
        tvPendingFinish = findViewById(R.id.tv_pending_finish);
        tvPendingFinish.setOnClickListener(this);
        tvAlreadyFinish = findViewById(R.id.tv_already_finish);
        tvAlreadyFinish.setOnClickListener(this);
        RecyclerView rvTask = findViewById(R.id.rv_task);
        Button btWithdraw = findViewById(R.id.bt_withdraw);
        btWithdraw.setOnClickListener(this);
        rvTask.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this, R.layout.item_download);
        rvTask.setAdapter(adapter);
        // Row taps reach this activity through this callback. Without it, the adapter's button
        // listener returns early.
        adapter.setOnClickTaskCallback(this);
        //加载激励视频广告
        ADActivityInterstitialManager.loadRewardAd(this, null);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.imv_back) {
            //返回
            finish();
        } else if (viewId == R.id.tv_pending_finish) {
            // The selected tab gets darker, larger text and the other tab is dimmed. Switching
            // tabs only swaps which cached list the adapter shows, and no request is made.
            tvPendingFinish.setTextColor(Color.parseColor("#333333"));
            tvPendingFinish.setTextSize(16);
            tvAlreadyFinish.setTextColor(Color.parseColor("#666666"));
            tvAlreadyFinish.setTextSize(14);
            tvNoData.setVisibility(noFinishList.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.setData(noFinishList);
        } else if (viewId == R.id.tv_already_finish) {
            tvPendingFinish.setTextColor(Color.parseColor("#666666"));
            tvPendingFinish.setTextSize(14);
            tvAlreadyFinish.setTextColor(Color.parseColor("#333333"));
            tvAlreadyFinish.setTextSize(16);
            tvNoData.setVisibility(alFinishList.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.setData(alFinishList);
        } else if (viewId == R.id.bt_withdraw) {
            //埋点上报
            UnityNative.OnEvent("task_packet_page_withdrawal");
            // Hands control to the host through the bridge with an empty JSON object as payload,
            // then closes this screen.
            BridgeHelper.getBridge().XSSdkCallback("open_withdraw_page", "{}");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up status changes made while the user was away, for
        // example after returning from the installer or from a launched app.
        getTaskList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ADActivityInterstitialManager.cleanAT();
    }

    /**
     * Posts device info, phone id and taskId "0" to ptask/list and shows the loading indicator
     * until a callback arrives. The success path hands the raw body to updateView, which moves to
     * the UI thread itself. The error path moves there here before touching views.
     */
    private void getTaskList() {
        avi.setVisibility(View.VISIBLE);
        avi.smoothToShow();
        Map<String, String> requestMap = new HashMap<>();
        //获取基础信息
        requestMap.put("mobileInfo", UnityNative.GetDeviceInfo());
        requestMap.put("phoneId", UnityNative.getPhoneID());
        requestMap.put("taskId", "0");
        HttpRequestHelper.post("ptask/list", new Gson().toJson(requestMap), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String resp) {
                updateView(resp);
            }

            @Override
            public void onRequestError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avi.smoothToHide();
                        tvNoData.setVisibility(View.VISIBLE);
                        Toast.makeText(DownloadActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Parses a list response and rebuilds both lists. A null, empty or unparsable body, or a code
     * other than "0", only shows the no-data view and leaves the old lists and rows in place.
     */
    private void updateView(final String resp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avi.smoothToHide();
                if (resp != null && resp.length() > 0) {
                    TaskBean taskBean;
                    try {
                        taskBean = new Gson().fromJson(resp, TaskBean.class);
                    } catch (Exception e) { // not JSON: no data
                        tvNoData.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (taskBean.code.equals("0") && taskBean.getData() != null) {
                        noFinishList.clear();
                        alFinishList.clear();
                        TaskBean.DataBean dataBean = taskBean.getData();
                        //红包金额
                        tvRedPackNum.withNumber(lastReward, dataBean.getAmount() != null ? Integer.parseInt(dataBean.getAmount()) : 0).start();
                        lastReward = dataBean.getAmount() != null ? Integer.parseInt(dataBean.getAmount()) : 0;
                        //当前是否有任务正在执行
                        int doingCount = 0;
                        if (dataBean.getProjectTasks() != null && dataBean.getProjectTasks().size() > 0) {
                            List<TaskBean.DataBean.ProjectTaskList> projectTaskList = dataBean.getProjectTasks();
                            for (int i = 0; i < projectTaskList.size(); i++) {
                                //原生包名的任务不需要展示
                                if (getPackageName().equals(projectTaskList.get(i).getPackageName())) {
                                    continue;
                                }
                                //数据分类
                                if (projectTaskList.get(i).getStatus() == 4) {
                                    //已经完成的
                                    alFinishList.add(projectTaskList.get(i));
                                } else {
                                    //未完成的
                                    noFinishList.add(projectTaskList.get(i));
                                    if (projectTaskList.get(i).getStatus() == 3) {
                                        taskDoingId = projectTaskList.get(i).getId() + "";
                                        doingCount++;
                                    }
                                }
                            }
                            isHaveDoingTask = doingCount > 0;
                            tvNoData.setVisibility(noFinishList.size() > 0 ? View.GONE : View.VISIBLE);
                            // After a refresh the unfinished tab's data is shown, whichever tab
                            // was selected before.
                            adapter.setData(noFinishList);
                        } else {
                            // The cleared, empty list is set so that rows from the previous
                            // response disappear.
                            adapter.setData(noFinishList);
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Chooses the action for a tapped unfinished row. While a task is running, only that status-3
     * row acts, and any other row opens a popup offering to cancel the running task. With nothing
     * running, status 0 or 2 starts a download, status 1 opens the reward popup, and any other
     * status does nothing.
     */
    @Override
    public void onClickTask(int position) {
        boolean isGetReward = false;
        String downloadingTip = "当前已有任务在下载,请稍后";
        String pendingTips = "有任务未完成\n请先完成或取消上一任务";
        TaskBean.DataBean.ProjectTaskList dl = noFinishList.get(position);
        int status = dl.getStatus();
        if (isHaveDoingTask) {
            //当前有任务在执行
            if (status == 3) {//状态为进行中
                // Blocks a second start of the download while the first is still in progress.
                if (isDownload) {
                    Toast.makeText(DownloadActivity.this, downloadingTip, Toast.LENGTH_SHORT).show();
                    return;
                }
                //为了避免出现重复点击,任务已安装需要判断是否可以启动该apk
                Intent intent = getPackageManager().getLaunchIntentForPackage(dl.getPackageName());
                if (intent != null) {
                    //已安装->启动
                    startActivity(intent);
                    return;
                }
                // A missing name falls back to "letu", so the file is saved as letu.apk.
                checkPermission(dl.getDownUrl() != null ? dl.getDownUrl() : "", dl.getName() != null ? dl.getName() : "letu", dl.getId() + "");
            } else {
                //任务操作提示展示
                FrameLayout rootView = findViewById(android.R.id.content);
                DownloadTipPopup downloadTipPopup = new DownloadTipPopup(this, rootView, pendingTips, 1);
                rootView.addView(downloadTipPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The popup's cancel reaches onCancelTask, which cancels taskDoingId and not the
                // tapped row.
                downloadTipPopup.setOnCancelListener(this);
            }
        } else {
            switch (status) {
                case 0:
                case 2:
                    //任务待领取·任务已取消
                    if (isDownload) {
                        Toast.makeText(DownloadActivity.this, downloadingTip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    checkPermission(dl.getDownUrl() != null ? dl.getDownUrl() : "", dl.getName() != null ? dl.getName() : "letu", dl.getId() + "");
                    break;
                case 1:
                    //任务已完成可领取,领取
                    isGetReward = true;
                    break;
            }
        }
        //是否可领取奖励
        if (isGetReward) {
            //埋点上报
            UnityNative.OnEvent("task_packet_draw" + ",taskId==" + dl.getId());
            FrameLayout rootView = findViewById(android.R.id.content);
            //领取奖励
            GetRewardPopup getRewardPopup = new GetRewardPopup(this, rootView, dl.getId() + "");
            rootView.addView(getRewardPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getRewardPopup.setOnGetRewardCallback(this);
        }
    }

    @Override
    public void onGetRewardResult(int reward) {
        if (reward > 0) {
            ServiceManager.getService(GameDataService.class).onTaskReward(reward);
        }
        //领取结束刷新UI
        getTaskList();
    }

    @Override
    public void onCancelTask() {
        //取消正在执行的任务
        cancelTask(taskDoingId);
    }

    /**
     * Posts the task id to ptask/cancel. On code "0" the running-task state is reset before the
     * refetch, so isHaveDoingTask stops blocking taps while the new list loads. On any other code,
     * the server's msg or a generic retry toast is shown.
     */
    private void cancelTask(final String taskId) {
        avi.smoothToShow();
        Map<String, String> map = new HashMap<>();
        map.put("mobileInfo", UnityNative.GetDeviceInfo());
        map.put("phoneId", UnityNative.getPhoneID());
        map.put("taskId", taskId);
        HttpRequestHelper.post("ptask/cancel", new Gson().toJson(map), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avi.smoothToHide();
                        BaseRespBean baseRespBean;
                        try {
                            baseRespBean = new Gson().fromJson(resp, BaseRespBean.class);
                        } catch (Exception e) { // not JSON
                            Toast.makeText(DownloadActivity.this, "请重试", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (baseRespBean.code.equals("0")) {
                            //埋点上报
                            UnityNative.OnEvent("cancel_the_task" + ",taskId==" + taskId);
                            taskDoingId = "0";
                            isHaveDoingTask = false;
                            getTaskList();
                            Toast.makeText(DownloadActivity.this, "任务已取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DownloadActivity.this, baseRespBean.msg != null ? baseRespBean.msg : "请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onRequestError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avi.smoothToHide();
                        Toast.makeText(DownloadActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Calls dlAndIns at once when both storage permissions are held. Otherwise it requests them at
     * runtime and calls dlAndIns only from the granted callback. A denial only shows a toast, and
     * no download starts. The request is built on the application object.
     */
    private void checkPermission(final String downUrl, final String appName, final String taskId) {
        if (!AndPermission.hasPermissions(this, PERMISSIONS_NEED)) {
            AndPermission.with(ValreRaApplication.mApplication)
                    .runtime()
                    .permission(PERMISSIONS_NEED)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // The ".apk" suffix is added here, and DOWN_PATH plus this same name
                            // is the path handed to the installer later.
                            dlAndIns(downUrl, appName + ".apk", taskId);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            Toast.makeText(DownloadActivity.this, "请授权文件读写和安装权限", Toast.LENGTH_LONG).show();
                        }
                    }).start();
        } else {
            dlAndIns(downUrl, appName + ".apk", taskId);
        }
    }

    /**
     * Sets the download flag, then streams the file through DownloadManager. onNext keeps the
     * latest progress item. onError clears the flag and cancels the entry for this URL. onComplete
     * installs the file only when the last progress equals the total, then clears the flag and
     * cancels the entry.
     */
    private void dlAndIns(final String downUrl, final String apkName, final String taskId) {
        isDownload = true;
        //埋点上报
        UnityNative.OnEvent("task_packet_complete" + ",taskId==" + taskId);
        Toast.makeText(this, "正在下载，请稍后", Toast.LENGTH_SHORT).show();
        DownloadManager.getInstance().download(downUrl, apkName, new DownloadManager.DownLoadObserver() {
            @Override
            public void onNext(DownloadManager.DownloadInfo item) {
                super.onNext(item);
                dlInfo = item;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isDownload = false;
                DownloadManager.getInstance().cancel(downUrl);
                Toast.makeText(DownloadActivity.this, "下载失败,请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // If no progress item arrived, there is nothing to check against, so nothing is
                // installed.
                if (dlInfo == null) {
                    return;
                }
                // For example, progress 500 of total 500 installs the file, while 300 of 500 is
                // neither installed nor reported.
                if (dlInfo.getProgress() == dlInfo.getTotal()) {
                    dlInfo = null;
                    //安装
                    checkInstallPermission(DownloadManager.DOWN_PATH + apkName, taskId);
                    //清除Manager下载
                    isDownload = false;
                    DownloadManager.getInstance().cancel(downUrl);
                    //埋点上报
                    UnityNative.OnEvent("task_download_complete" + ",taskId==" + taskId);
                }
            }
        });
    }

    /**
     * Android 8.0 install permission
     */
    private void checkInstallPermission(String apkPath, String taskId) {
        // From Android 8.0, installing needs the user's unknown-sources grant. Without it, a tip
        // popup pointing to settings is shown instead of the installer. Earlier versions install
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installPermission = getPackageManager().canRequestPackageInstalls();
            if (!installPermission) {
                FrameLayout rootView = findViewById(android.R.id.content);
                rootView.addView(new DownloadTipPopup(this, rootView, "安装应用需要打开安装未知来源应用权限，请去设置中开启权限", 0), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                installApk(apkPath, taskId);
            }
        } else {
            installApk(apkPath, taskId);
        }
    }

    /**
     * Opens the system installer for the downloaded file, then reports the task to ptask/receive
     * at once, without waiting for the install to finish.
     */
    private void installApk(String apkPath, String taskId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        File file = new File(apkPath);
        L.i("安装路径==" + apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            // The authority, package name plus ".fileprovider", must match a FileProvider declared
            // for this app, or getUriForFile throws.
            data = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);//通过FileProvider创建一个content类型的Uri
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
        //埋点上报
        UnityNative.OnEvent("task_install_complete" + ",taskId==" + taskId);
        getReceive(taskId);
    }

    /**
     * Reports the task id to ptask/receive. On code "0" it refetches the list so the row picks up
     * its new status. On any other code it shows the server's msg or a retry toast. A null body
     * does nothing.
     */
    private void getReceive(final String taskId) {
        Map<String, String> requestMap = new HashMap<>();
        //获取基础信息
        requestMap.put("mobileInfo", UnityNative.GetDeviceInfo());
        requestMap.put("phoneId", UnityNative.getPhoneID());
        requestMap.put("taskId", taskId);
        HttpRequestHelper.post("ptask/receive", new Gson().toJson(requestMap), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resp != null) {
                            BaseRespBean baseRespBean;
                            try {
                                baseRespBean = new Gson().fromJson(resp, BaseRespBean.class);
                            } catch (Exception e) { // not JSON
                                Toast.makeText(DownloadActivity.this, "请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (baseRespBean.code.equals("0")) {
                                getTaskList();
                            } else {
                                Toast.makeText(DownloadActivity.this, baseRespBean.msg != null ? baseRespBean.msg : "请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onRequestError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
