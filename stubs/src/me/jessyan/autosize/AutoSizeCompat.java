// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSizeCompat): sets the density so the screen is sizeInDp wide (or high).
package me.jessyan.autosize;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenSize = isBaseOnWidth ? dm.widthPixels : dm.heightPixels;
        float density = screenSize / sizeInDp;
        // 字体缩放比例保持不变
        float scaledDensity = density * (dm.scaledDensity / dm.density);
        dm.density = density;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        dm.scaledDensity = scaledDensity;
    }

    /** 按 manifest 里的 design_width_in_dp 适配；没有这个 meta-data 就不动 */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        float designWidth = AutoSize.getDesignWidthInDp(currentApplication());
        if (designWidth > 0) {
            autoConvertDensity(resources, designWidth, true);
        }
    }

    /** 只有 Resources 时取当前进程的 Application（AutoSize 自己也这样拿） */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
