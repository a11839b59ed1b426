/*
 * Shows the splash layout, tells XSBusi the splash is ready, then closes itself after 1.5 seconds
 * through a Handler on the main thread.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valrera.android.xsbusi.XSBusi;

public class SplashActivity extends Activity {
    private static final long SPLASH_DELAY = 1500;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 预加载激励视频
        XSBusi.onSplashReady(this);
        // The activity finishes on its own timer, whether or not the preload has completed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_DELAY);
    }
}
