/*
 * Shows a toast from any thread, either directly on the main thread or by posting it there. Any
 * exception is swallowed so a failed toast never reaches the caller.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SafeToast {

    public static void show(final Context context, final String msg, final int duration) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showNow(context, msg, duration);
            } else {
                // Off the main thread, the toast appears later, after this method has already
                // returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNow(context, msg, duration);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private static void showNow(Context context, String msg, int duration) {
        try {
            Toast.makeText(context, msg, duration).show();
        } catch (Exception e) {
        }
    }
}
