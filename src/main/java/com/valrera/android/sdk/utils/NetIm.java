/*
 * Downloads a URL with HTTP GET on a new thread, writes it to the given path, reports progress at
 * most about every 500 ms, and then checks the file's MD5 against the expected value. The abort
 * flag, set from any thread through abort(), is checked after each buffer read; when set, the
 * worker closes the streams, deletes the partial file and returns without calling onResultCall. On
 * network or I/O errors the partial file is deleted and onResultCall(false) is sent. All callbacks
 * run on the worker thread.
 */
package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetIm {

    /**
     * volatile so the worker thread sees a write made by abort() on another thread. Nothing resets
     * it, so after abort() every later download on this instance stops at its first read.
     */
    private volatile boolean abort = false;


    /**
     * Returns at once, and an existing file at path is overwritten. A null md5 makes equals throw
     * below, which deletes the file and reports false.
     */
    public void downloadApk(final String path, final String spec, final String md5, final NetCallBack callback) {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream stream = null;
                    HttpURLConnection urlConn = null;
                    FileOutputStream fos = null;
                    try {
                        URL url = new URL(spec);
                        urlConn = (HttpURLConnection) url.openConnection();
                        urlConn.setRequestMethod("GET");
                        // Both timeouts are 120000 ms, two minutes, and the read timeout applies
                        // to each blocking read.
                        urlConn.setReadTimeout(120000);
                        urlConn.setConnectTimeout(120000);
                        urlConn.setRequestProperty("Connection", "keep-alive");
                        urlConn.setRequestProperty("X-Online-Host", url.getHost());
                        File file = new File(path);

                        String ua = "";
                        try {
                            ua = System.getProperty("http.agent");
                        } catch (Exception e) {
                        }
                        if (TextUtils.isEmpty(ua)) {
                            ua = "Android";
                        }
                        // The header is the system http.agent, or "Android" when that is empty,
                        // followed by " | token".
                        ua = ua + " | token";
                        urlConn.setRequestProperty("User-Agent", ua);


                        stream = urlConn.getInputStream();
                        // getContentLength returns -1 when the length is unknown or exceeds
                        // Integer.MAX_VALUE, so onProgress can receive total = -1.
                        long totalSize = urlConn.getContentLength();
                        long currentLength = 0;

                        fos = new FileOutputStream(file);
                        long lastProgressTime = System.currentTimeMillis();
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        while ((len = stream.read(buffer)) != -1) {
                            // The check runs only after a read returns, so a stalled read delays
                            // the abort until the read timeout, and the bytes just read are
                            // dropped.
                            if (abort) {
                                // aborted: release the connection and drop the partial file, no result callback
                                try {
                                    stream.close();
                                    urlConn.disconnect();
                                    fos.flush();
                                    fos.close();
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Throwable e) {
                                }
                                return;
                            }
                            fos.write(buffer, 0, len);
                            currentLength = currentLength + len;
                            try {
                                // Throttles progress: chunks of up to 4096 bytes keep arriving,
                                // but onProgress fires only once more than 500 ms have passed
                                // since the last call. Exceptions from the listener are ignored.
                                if ((System.currentTimeMillis() - lastProgressTime) > 500) {
                                    lastProgressTime = System.currentTimeMillis();
                                    callback.onProgress(currentLength, totalSize);
                                }
                            } catch (Exception e) {
                            }
                        }
                        try {
                            // A final progress call, so the listener sees the full byte count even
                            // when the throttle skipped the last chunks.
                            callback.onProgress(currentLength, totalSize);
                        } catch (Exception e) {
                        }
                        fos.flush();
                        fos.close();

                        stream.close();


                        // Hashed only after the output is flushed and closed, so the whole content
                        // is on disk. A null hash never equals md5 and reports false, and on a
                        // mismatch the file is left in place.
                        String fmd5 = FileUtils.fetchFileMD5(file);
                        if (!md5.equals(fmd5)) {
                            // If onResultCall throws here, the catch below deletes the file and
                            // calls onResultCall(false), so a listener can receive two results.
                            callback.onResultCall(false);
                        } else {
                            callback.onResultCall(true);
                        }
                    } catch (Exception e) {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (stream != null) {
                                stream.close();
                            }
                            if (urlConn != null) {
                                urlConn.disconnect();
                            }
                        } catch (Throwable t) {
                        }
                        // Rebuilt from path because the File created in the try block is not in
                        // scope here.
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            callback.onResultCall(false);
                        } catch (Exception ee) {
                        }
                    }
                }
            });
            // If creating or starting the thread fails, the Throwable is swallowed and the
            // callback is never called.
            th.start();
        } catch (Throwable e) {
        }
    }


    public void abort() {
        this.abort = true;
    }


    /**
     * Both methods are invoked on the download thread, not on the caller's thread.
     */
    public interface NetCallBack {
        public void onProgress(long current, long total);

        public void onResultCall(boolean downloadSuccess);
    }
}
