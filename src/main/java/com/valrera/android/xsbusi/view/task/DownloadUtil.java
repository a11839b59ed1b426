/*
 * Watches downloads for a list of pending project tasks and reports their outcome to the Unity
 * side. registerTask stores the pending list and registers this object with Aria, and Aria then
 * calls back through the listener proxy. On failure or completion the code clears
 * DownloadActivity.isDownload and unregisters. On completion, if installs are allowed, it launches
 * the APK installer and appends the matched task to the installed-task JSON held by UnityNative.
 * Two static helpers read a remote file's size and create a local file.
 */
package com.valrera.android.xsbusi.view.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DownloadUtil downloadUtil;
    /**
     * Set by registerTask. Completion matches the task key against each entry's download URL.
     */
    private List<TaskBean.DataBean.ProjectTaskList> noFinishList;


    public DownloadUtil() {

    }

    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void registerTask(List<TaskBean.DataBean.ProjectTaskList> noFinishList) {
        this.noFinishList = noFinishList;
        // Registration makes Aria deliver this object's download events to taskComplete and
        // taskFail.
        Aria.download(this)
                .register();
    }

    public void unRegisterTask() {
        Aria.download(this)
                .unRegister();
    }

    /**
     * The URL event is sent only when a key exists. Unregistering stops further callbacks until
     * registerTask is called again.
     */
    void taskFail(DownloadTask task) {
        if (task != null && task.getKey() != null) {
            UnityNative.OnEvent("task_download_failed,url==" + task.getKey());
        }
        DownloadActivity.isDownload = false;
        unRegisterTask();
    }


    void taskComplete(DownloadTask task) {
        // Only the first entry whose URL equals the key is reported, so with two entries sharing a
        // URL only the first id is sent.
        if (noFinishList != null && noFinishList.size() > 0) {
            for (int i = 0; i < noFinishList.size(); i++) {
                if (task.getKey().equals(noFinishList.get(i).getDownUrl())) {
                    UnityNative.OnEvent("task_download_complete,taskId==" + noFinishList.get(i).getId());
                    break;
                }
            }
        }
        DownloadActivity.isDownload = false;
        checkInstallPermission(task);
        unRegisterTask();
    }

    private void checkInstallPermission(DownloadTask task) {
        // From Android 8.0 the installer is opened only if the app may request package installs;
        // otherwise nothing is launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ValreRaApplication.mApplication.getPackageManager().canRequestPackageInstalls()) {
                installApk(noFinishList, task);
            }
        } else {
            installApk(noFinishList, task);
        }
    }

    private void installApk(List<TaskBean.DataBean.ProjectTaskList> list, DownloadTask task) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File file = new File(task.getFilePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0以上
            Uri apkUri = FileProvider.getUriForFile(ValreRaApplication.mApplication, ValreRaApplication.mApplication.getPackageName() + ".fileprovider", file);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }

        // The installer starts only when an entry's URL matches the task key, and it starts at
        // most once.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDownUrl().equals(task.getKey())) {
                UnityNative.OnEvent("task_install_complete,taskId==" + list.get(i).getId());

                List<TaskBean.DataBean.ProjectTaskList> installedTasks;
                // The stored JSON list is parsed, or an empty list is used, then the task is
                // appended and the whole list is written back.
                if (!TextUtils.isEmpty(UnityNative.getTaskList())) {
                    installedTasks = new Gson().fromJson(UnityNative.getTaskList(), new TypeToken<List<TaskBean.DataBean.ProjectTaskList>>() {
                    }.getType());
                } else {
                    installedTasks = new ArrayList<>();
                }
                installedTasks.add(list.get(i));
                UnityNative.setTaskList(new Gson().toJson(installedTasks));
                ValreRaApplication.mApplication.startActivity(install);
                break;
            }
        }


    }


    public static long getFileSize(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Only the connect phase has a 5000 ms limit; no read timeout is set.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Asking for identity encoding keeps the server from compressing the body, so
        // Content-Length matches the file's byte size.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("Referer", url);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        try {
            conn.connect();
            long length = 0;
            // Non-200 responses give 0, while an unknown length on a 200 gives -1 from
            // getContentLength.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                length = conn.getContentLength();
            }
            return length;
        } finally {
            conn.disconnect();
        }
    }

    public static boolean createFile(String dirPath, String fileName) {
        // The names are joined directly, so dirPath needs a trailing separator; "dir/" plus
        // "a.apk" gives "dir/a.apk".
        String filePath = dirPath + fileName;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            //为true时，创建父类文件夹
            dir.mkdirs();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // A file that already exists counts as success.
        return true;
    }
}
