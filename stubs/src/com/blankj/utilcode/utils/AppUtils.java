// Stand-in for AndroidUtilCode 1.3.x (com.blankj.utilcode.utils.AppUtils).
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** 本应用的 versionName，取不到返回 null */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
