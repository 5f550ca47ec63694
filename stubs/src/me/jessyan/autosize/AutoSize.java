// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSize): global adaptation from the manifest's design_width_in_dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AutoSize {

    private static final String TAG = "AutoSize";
    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";

    /** -1 还没读；0 没有配置 */
    private static int sDesignWidthInDp = -1;

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        float designWidth = getDesignWidthInDp(activity);
        // This stub always adapts by width and does nothing without design_width_in_dp, whereas
        // AutoSize can base its adaptation on height through its config.
        if (designWidth > 0) {
            AutoSizeCompat.autoConvertDensity(activity.getResources(), designWidth, true);
        }
    }

    /** 从 application 的 meta-data 读一次 */
    static synchronized int getDesignWidthInDp(Context context) {
        if (sDesignWidthInDp < 0 && context != null) {
            sDesignWidthInDp = 0;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    sDesignWidthInDp = info.metaData.getInt(KEY_DESIGN_WIDTH_IN_DP, 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no application info", e);
            }
        }
        return Math.max(sDesignWidthInDp, 0);
    }
}
