/*
 * Transparent activity launched by AndPermission.Request.start. It reads the missing permissions
 * from its intent, asks the system for them, and passes the answer to the request held in the
 * static slot.
 */
package com.valrera.android.sdk.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 透明 Activity，只用来向系统申请权限并把结果交回 AndPermission。
 */
public class PermissionActivity extends Activity {
    static final String KEY_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;
    // 当前等待结果的请求（同一时间只有一个）
    static AndPermission.Request sRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The slot is cleared before the callback runs, so a callback that starts a new request
        // keeps its own stored request. The activity finishes before the callback in every case.
        AndPermission.Request request = sRequest;
        sRequest = null;
        finish();
        if (request != null) {
            request.onResult(permissions, grantResults);
        }
    }
}
