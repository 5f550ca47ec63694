/*
 * Converts pixel sizes to dp or sp using the system display metrics, not a specific context.
 */
package com.music.myUtils;

import android.content.res.Resources;

/**
 * 像素换算（使用系统的屏幕密度）
 */
public class DensityUtils {

    /**
     * px 转 dp
     */
    public static int px2dp(float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 50 px at density 3.0 gives 16.67 + 0.5 =
        // 17.17, so 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px 转 dip（同 px2dp）
     */
    public static int px2dip(float pxValue) {
        return px2dp(pxValue);
    }

    /**
     * px 转 sp
     */
    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's font-size setting, so the same px gives a smaller sp
        // when fonts are enlarged.
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
