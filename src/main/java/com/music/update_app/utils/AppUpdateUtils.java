/*
 * Reads the installed app's version code from the package manager.
 */
package com.music.update_app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUpdateUtils {

    private static final String TAG = "AppUpdateUtils";

    /**
     * 当前 app 的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode", e);
            // Falls back to 0 so callers always get a number instead of an exception.
            return 0;
        }
    }
}
