package com.valrera.android.xsbusi.bridge;

import android.app.Activity;

/**
 * 混淆注意
 * @className CallbackApi
 */
public interface CallbackApi {

    /**
     * @param action 回调动作
     * @param jsonData 回调数据
     */
    public void XSSdkCallback(String action, String jsonData);
    /**
     * Stores the activity that gets passed along with Cocos callbacks.
     */
    public void setMainGameActivity(Activity activity);
}
