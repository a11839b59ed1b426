/*
 * Sends JSON POST requests to the SDK backend on a new thread for each call and reports the
 * outcome through a two-method callback. The worker builds the URL from a fixed base and the
 * action, and sets headers including a User-Agent extended by UnityNative. It then writes the body
 * and reads the whole response as UTF-8 text. Callbacks run on that worker thread, not the main
 * thread, so any UI work inside them must be posted.
 */
package com.valrera.android.xsbusi.network;

import android.text.TextUtils;

import com.valrera.android.sdk.utils.UnityNative;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestHelper {

    public static final String BASE_URL = "https://api.sdkdata.example:8089/";

    /**
     * A null json throws inside the worker and ends in onRequestError. A null callback lets the
     * request run but drops its result.
     */
    public static void post(final String action, final String json, final RequestCallback callback) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String ua = "";
                    try {
                        // Falls back to Android when the http.agent property is missing or empty.
                        ua = System.getProperty("http.agent");
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(ua)) {
                        ua = "Android";
                    }
                    // Drops one leading slash so that /config and config both join the base, which
                    // already ends in a slash, the same way.
                    String path = action.startsWith("/") ? action.substring(1) : action;
                    URL url = new URL(BASE_URL + path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Connecting and reading each wait up to 45 seconds before throwing, which
                    // ends in onRequestError.
                    conn.setReadTimeout(45000);
                    conn.setConnectTimeout(45000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Connection", "keep-alive");
                    conn.setRequestProperty("X-Online-Host", url.getHost());
                    conn.setRequestProperty("Content-Type", "application/json");
                    String uas = ua + UnityNative.GetUAParam();
                    conn.setRequestProperty("User-Agent", uas);

                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(json.getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();

                    int responseCode = conn.getResponseCode();
                    // Only status 200 counts as success. Any other code, including other 2xx
                    // codes, goes to onRequestError without the body being read.
                    if (responseCode == 200) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int len = 0;
                        byte buffer[] = new byte[1024];
                        // Copies the body in 1024-byte chunks and decodes it only at the end, so
                        // multi-byte UTF-8 characters split across chunks stay intact.
                        while ((len = (inputStream.read(buffer))) != -1) {
                            byteArrayOutputStream.write(buffer, 0, len);
                        }
                        inputStream.close();
                        byteArrayOutputStream.close();
                        String res = new String(byteArrayOutputStream.toByteArray(), "UTF-8");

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
                    // Runs on every path, so the connection is released after success, error
                    // status or exception alike.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        th.start();
    }


    public interface RequestCallback {
        public void onRequestOk(String response);

        public void onRequestError();
    }

}
