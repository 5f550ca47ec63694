/*
 * Reacts to the system close-dialogs broadcast. When its reason extra marks a Home key press, it
 * exits the whole app through SampleApplicationLike.exitApp.
 */
package com.music.xxzy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.music.xxzy.SampleApplicationLike;

/**
 * 监听 Home 键：按下 Home 时和 MainActivity 的 KEYCODE_HOME 一样退出所有 Activity。
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeKeyReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Log.d(TAG, "close system dialogs, reason = " + reason);
            // Any other reason, or a missing one, is only logged. The constant comes first, so a
            // null extra compares as false.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                SampleApplicationLike.exitApp();
            }
        }
    }
}
