/*
 * Helpers for the crop flow: permission checks that request any missing permissions, creation of
 * the configured directory, and the temp file path from CroperinoConfig that the camera, gallery
 * copy and crop steps share.
 */
package com.music.xxzy.croperinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪用的权限检查、目录和临时文件。
 */
public class CroperinoFileUtil {

    private static final String TAG = "CroperinoFileUtil";

    /**
     * Request codes for onRequestPermissionsResult. They share the values 1 and 2 with Croperino's
     * activity request codes but arrive through a different callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    /**
     * 已有读写存储权限返回 true，否则申请并返回 false
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        return verify(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * 已有相机权限返回 true，否则申请并返回 false
     */
    public static boolean verifyCameraPermissions(Activity activity) {
        return verify(activity, PERMISSIONS_CAMERA, REQUEST_CAMERA);
    }

    /**
     * Stops at the first missing permission and asks for the whole group at once. A false result
     * means the answer arrives later in onRequestPermissionsResult, so the caller must continue
     * from there. An empty array returns true.
     */
    private static boolean verify(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 创建配置的目录
     */
    public static void setupDirectory(Activity activity) {
        File dir = new File(CroperinoConfig.getDirectory());
        // A creation failure is only logged, not reported to the caller.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
    }

    public static File getTempFile() {
        return new File(CroperinoConfig.getDirectory(), CroperinoConfig.getImageName());
    }

    /**
     * 把相册选中的图片复制到临时文件
     */
    public static void newGalleryFile(Intent data, Activity activity) {
        // Streams the picked content into the temp file in 8 KB chunks, overwriting it. On
        // IOException the error is only logged, and the file may be left partly written.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getTempFile())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "newGalleryFile", e);
        }
    }
}
