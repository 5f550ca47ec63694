/*
 * Checks five runtime permissions for an activity. If any are missing, it asks the user for just
 * those in a single request.
 */
package com.music.xxzy.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查应用需要的权限，缺少的向用户申请
 */
public class PermissionChecker {
    /**
     * The platform hands this code back to the activity's onRequestPermissionsResult together with
     * the user's answer.
     */
    private static final int REQUEST_CODE = 100;
    // 录像、录音、存储、读取手机状态
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 全部已授权返回 true；否则申请缺少的权限并返回 false
     */
    public boolean checkPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        // False means only that the request was made. The result arrives later and asynchronously,
        // so callers must check again.
        return false;
    }
}
