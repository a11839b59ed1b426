/*
 * Sends HTTP requests to the SDK's event and update servers, each on its own new thread. mvt posts
 * an event whose data travels inside the User-Agent header and ignores the response. checkUpdate
 * fetches update config for a version code and hands the body, or an error, to a RequestCallback
 * on the worker thread. Both build the User-Agent from the system http.agent property, or
 * "Android" when that is empty, followed by UnityNative.GetUAParam().
 */
package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {

    public static final String BASE_URL_EVENT = "https://event.sdkdata.example:8089/";


    /**
     * The params reach the server only inside the User-Agent header, because no request body is
     * written. Every error is swallowed, and the caller learns nothing about the outcome.
     */
    public static void mvt(final String params) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ua = "";
                    try {
                        ua = System.getProperty("http.agent");
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(ua)) {
                        ua = "Android";
                    }
                    URL url = new URL(BASE_URL_EVENT + "xxl/mvt");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(45000);
                    conn.setConnectTimeout(45000);
                    conn.setRequestProperty("Connection", "keep-alive");
                    conn.setRequestProperty("X-Online-Host", url.getHost());
                    conn.setRequestProperty("Content-Type", "application/json");
                    // The header is built as ua, then the GetUAParam text, then " | ", then
                    // params, in that order.
                    String uas = ua + UnityNative.GetUAParam() + " | " + params;
                    conn.setRequestProperty("User-Agent", uas);

                    // getResponseCode is what actually sends the request and waits for the status
                    // line; the status value itself is discarded.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        });
        th.start();
    }

    /**
     * Returns at once; exactly one of the callback methods normally runs on the worker thread, and
     * a null callback is allowed.
     */
    public static void checkUpdate(final String versionCode, final RequestCallback callback) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String ua = "";
                    try {
                        ua = System.getProperty("http.agent");
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(ua)) {
                        ua = "Android";
                    }
                    // versionCode is appended to the query without URL-encoding, so it must
                    // already be URL-safe.
                    String updateUrl = "https://squirel.sdkdata.example/squirel/update/config?v=" + versionCode;
                    URL url = new URL(updateUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(45000);
                    conn.setConnectTimeout(45000);
                    conn.setRequestProperty("Connection", "keep-alive");
                    conn.setRequestProperty("X-Online-Host", url.getHost());
                    conn.setRequestProperty("x-ct-ETag", "hcdgd");
                    conn.setRequestProperty("Content-Type", "application/json");
                    String uas = ua + UnityNative.GetUAParam();
                    conn.setRequestProperty("User-Agent", uas);

                    int responseCode = conn.getResponseCode();
                    // Any status other than 200, including other 2xx codes, is reported as an
                    // error.
                    if (responseCode == 200) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int len = 0;
                        byte buffer[] = new byte[1024];
                        while ((len = (inputStream.read(buffer))) != -1) {
                            byteArrayOutputStream.write(buffer, 0, len);
                        }
                        inputStream.close();
                        byteArrayOutputStream.close();
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        String res = new String(byteArrayOutputStream.toByteArray());

                        // a failing onRequestOk falls through to onRequestError below
                        if (callback != null) {
                            callback.onRequestOk(res);
                        }
                    } else {
                        try {
                            if (callback != null) {
                                callback.onRequestError();
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    try {
                        if (callback != null) {
                            callback.onRequestError();
                        }
                    } catch (Exception ex) {
                    }
                } finally {
                    // Disconnects on every path, including after a callback has thrown.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        th.start();
    }


    /**
     * Both methods are invoked on the request's background thread, so UI work has to be posted to
     * the main thread.
     */
    public interface RequestCallback {
        public void onRequestOk(String response);

        public void onRequestError();
    }

}
