/*
 * Builds a runtime permission request fluently:
 * with(context).runtime().permission(...).onGranted(...).onDenied(...).start(). When something is
 * missing, start parks the request in PermissionActivity's static slot and launches that activity.
 * The activity asks the system and hands the answer back through onResult, which splits the
 * original list into two.
 */
package com.valrera.android.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：缺少的权限通过 PermissionActivity 向系统申请。
 * 已授予的回调 onGranted(已授予列表)，被拒绝的回调 onDenied(被拒绝列表)。
 */
public class AndPermission {
    private Context mContext;

    private AndPermission(Context context) {
        mContext = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    /**
     * Returns true only if every listed permission is granted. An empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public Request runtime() {
        return new Request(mContext);
    }

    public static class Request {
        private Context mContext;
        private String[] mPermissions;
        private Action<List<String>> mGranted;
        private Action<List<String>> mDenied;

        Request(Context context) {
            mContext = context;
        }

        public Request permission(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public Request onGranted(Action<List<String>> granted) {
            mGranted = granted;
            return this;
        }

        public Request onDenied(Action<List<String>> denied) {
            mDenied = denied;
            return this;
        }

        /**
         * Set the permissions and the callbacks before calling this. When nothing is missing,
         * onGranted runs at once with the full requested list and no activity starts.
         */
        public void start() {
            List<String> missing = new ArrayList<>();
            for (String permission : mPermissions) {
                if (!hasPermissions(mContext, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                mGranted.onAction(Arrays.asList(mPermissions));
                return;
            }
            // Only one request can wait at a time: a second start before the answer arrives
            // replaces the stored request.
            PermissionActivity.sRequest = this;
            Intent intent = new Intent(mContext, PermissionActivity.class);
            intent.putExtra(PermissionActivity.KEY_PERMISSIONS, missing.toArray(new String[0]));
            // NEW_TASK lets the activity start even when the context is an application context
            // rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        // 系统返回结果；未申请的(原本已授予的)按当前状态计算
        void onResult(String[] requested, int[] grantResults) {
            // Example: asking for CAMERA and STORAGE with CAMERA already granted sends only
            // STORAGE to the system. If the user refuses it, onGranted gets [CAMERA] and onDenied
            // gets [STORAGE], so both callbacks can fire for one request.
            List<String> requestedList = Arrays.asList(requested);
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : mPermissions) {
                int index = requestedList.indexOf(permission);
                boolean isGranted = index < 0 ? hasPermissions(mContext, permission)
                        : grantResults[index] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            if (!granted.isEmpty()) {
                mGranted.onAction(granted);
            }
            if (!denied.isEmpty()) {
                mDenied.onAction(denied);
            }
        }
    }
}
