/*
 * Walks the user through an app update carried in the launching Intent: an offer dialog, then a
 * progress dialog while NetIm downloads the APK, then the system package installer. onCreate shows
 * the offer, and tapping update opens the loading dialog and starts download(). Download progress
 * and result callbacks are posted back to the UI thread to update that dialog. The loading
 * dialog's retry calls download() again, and its install hands the file to installApk().
 * Cancelling either dialog finishes the Activity, and onDestroy aborts the most recent download.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.valrera.android.sdk.utils.NetIm;
import com.valrera.android.sdk.utils.UpgradeHelper;

import java.io.File;

public class UpgradeActivity extends Activity {
    /**
     * The update read from the launching Intent; both dialogs and the download take their URL and
     * MD5 from it.
     */
    private UpgradeHelper.UpdateInfo mUpdateInfo;
    /**
     * Created only when the user accepts the update; download() and its callbacks use it, so it
     * must be set before any download starts.
     */
    private UpgradeLoadingDialog mLoadingDialog;
    /**
     * The most recent downloader; each download() call replaces it, and onDestroy aborts it.
     */
    private NetIm mNetIm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the "extra_update" serializable extra, so whoever starts this Activity must
        // put the update there.
        mUpdateInfo = (UpgradeHelper.UpdateInfo) getIntent().getSerializableExtra("extra_update");

        UpgradeDialog upgradeDialog = new UpgradeDialog(this, mUpdateInfo);
        upgradeDialog.setOnUpdateClickListener(new UpgradeDialog.OnUpdateClickListener() {
            @Override
            public void onClick() {
                showLoadingDialog();
            }
        });
        upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the offer ends the Activity.
                finish();
            }
        });
        upgradeDialog.show();
    }

    private void showLoadingDialog() {
        // Retry and install are wired here so that the loading dialog can drive the next step
        // without knowing about the downloader or the installer.
        mLoadingDialog = new UpgradeLoadingDialog(this, mUpdateInfo);
        mLoadingDialog.setLoadingDialogCallback(new UpgradeLoadingDialog.LoadingDialogCallback() {
            @Override
            public void retryLoad() {
                download();
            }

            @Override
            public void install() {
                installApk();
            }
        });
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mLoadingDialog.show();
        // The download starts only after the dialog exists, because download() calls onLoadStart
        // on it first.
        download();
    }

    /**
     * Download target and install source share this one path, so the file written is the file
     * installed.
     */
    private File getApkFile() {
        // files-path 在 res/xml/file_paths.xml 中已声明
        return new File(getFilesDir(), UpgradeHelper.UPDATE_APKFILE_NAME);
    }

    private void download() {
        // Resets the dialog before each attempt, retries included.
        mLoadingDialog.onLoadStart();
        mNetIm = new NetIm();
        // NetIm gets the target path, the URL and the expected MD5. Each callback below is posted
        // to the UI thread before it touches the dialog.
        mNetIm.downloadApk(getApkFile().getAbsolutePath(), mUpdateInfo.updateUrl, mUpdateInfo.updateMd5, new NetIm.NetCallBack() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.onLoading(current, total);
                    }
                });
            }

            @Override
            public void onResultCall(final boolean downloadSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A false result puts the dialog in its failed state, from which its
                        // retryLoad callback can start download() again.
                        if (downloadSuccess) {
                            mLoadingDialog.onLoadComplete();
                        } else {
                            mLoadingDialog.onLoadFail();
                        }
                    }
                });
            }
        });
    }

    private void installApk() {
        // The installer gets a content URI from the FileProvider whose authority is the package
        // name plus ".fileprovider". That authority must match the provider declared for the app.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getApkFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK runs the installer
        // in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // 离开时停止未完成的下载
        if (mNetIm != null) {
            // Only the latest NetIm is held, so this reaches the download started last.
            mNetIm.abort();
        }
        super.onDestroy();
    }
}
