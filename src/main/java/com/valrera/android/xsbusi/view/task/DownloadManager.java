/*
 * Downloads files to the shared Download folder, one new thread per URL, and reports progress,
 * completion and errors to an observer through a main-looper Handler. The downloads map is keyed
 * by URL: it blocks starting the same URL twice and holds each DownloadInfo so that cancel can
 * flag it. The worker thread checks that flag between reads.
 */
package com.valrera.android.xsbusi.view.task;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务apk下载：后台线程 HttpURLConnection 下载到 DOWN_PATH，回调在主线程
 */
public class DownloadManager {
    /**
     * The path is computed once, when the class loads.
     */
    public static final String DOWN_PATH = Environment.getExternalStorageDirectory().getPath() + "/Download/";

    private static DownloadManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    //正在下载的任务 url -> info
    private final Map<String, DownloadInfo> downloads = new HashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * A repeated URL returns silently, and the new observer gets no callback at all.
     */
    public void download(final String url, final String fileName, final DownLoadObserver observer) {
        if (downloads.containsKey(url)) {
            return;
        }
        final DownloadInfo info = new DownloadInfo(DOWN_PATH + fileName);
        downloads.put(url, info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // This asks for an unencoded body, so the content length matches the number of
                    // bytes actually read.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the length is unknown. The code after the
                    // loop handles that case.
                    info.total = conn.getContentLength();
                    File file = new File(info.filePath);
                    file.getParentFile().mkdirs();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    try {
                        // The cancel flag is checked before every read. On cancel, the loop stops,
                        // the finally block closes both streams, and the method returns without
                        // any callback.
                        while (!info.canceled && (len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            info.progress += len;
                            postNext(info, observer);
                        }
                    } finally {
                        fos.close();
                        is.close();
                    }
                    if (info.canceled) {
                        return;
                    }
                    // When the length was unknown, the total is set to the number of bytes
                    // received, so the last onNext reports the download as full.
                    if (info.total <= 0) {
                        info.total = info.progress;
                    }
                    postNext(info, observer);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onComplete();
                        }
                    });
                } catch (final Exception e) {
                    // Exceptions that happen after a cancel are not reported, so a cancelled
                    // download never reaches onError.
                    if (info.canceled) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onError(e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * This sends a copy because the worker keeps changing info while the posted callback waits.
     * Each onNext sees progress as it was when posted.
     */
    private void postNext(DownloadInfo info, final DownLoadObserver observer) {
        final DownloadInfo item = new DownloadInfo(info.filePath);
        item.total = info.total;
        item.progress = info.progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onNext(item);
            }
        });
    }

    /**
     * Removing the entry lets the URL be downloaded again. A thread already running stops at its
     * next loop check.
     */
    public void cancel(String url) {
        DownloadInfo info = downloads.remove(url);
        if (info != null) {
            info.canceled = true;
        }
    }

    public static class DownloadInfo {
        private final String filePath;
        private long total;
        private long progress;
        /**
         * This flag is volatile because cancel sets it on the caller's thread and the download
         * thread reads it.
         */
        private volatile boolean canceled;

        public DownloadInfo(String filePath) {
            this.filePath = filePath;
        }

        public long getTotal() {
            return total;
        }

        public long getProgress() {
            return progress;
        }
    }

    /**
     * Each callback is an empty default, so a subclass overrides only the ones it needs. All of
     * them run on the main thread.
     */
    public abstract static class DownLoadObserver {
        public void onNext(DownloadInfo item) {
        }

        public void onError(Throwable e) {
        }

        public void onComplete() {
        }
    }
}
