/*
 * Application subclass that, when the process starts, hands itself and an activity class name to
 * ValreRaApplication.init after the framework's own onCreate.
 */
package com.valrera.android.hcdgd;

import android.app.Application;

import com.valrera.android.sdk.ValreRaApplication;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ValreRaApplication.init(this, "com.unity3d.player.UnityPlayerActivity");
    }
}
