// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): SDK environment.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.util.Log;

public class PLShortVideoEnv {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Log.i("PLShortVideoEnv", "init " + sContext.getPackageName());
    }
}
