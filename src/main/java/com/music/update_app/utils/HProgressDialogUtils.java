/*
 * Keeps one shared horizontal progress dialog for download progress. Showing a new dialog first
 * dismisses any current one, and setProgress does nothing when none is shown. All three methods
 * touch dialog views, so call them from the main thread.
 */
package com.music.update_app.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 下载进度的水平进度条对话框（0~100）。
 */
public class HProgressDialogUtils {

    private static ProgressDialog sHorizontalProgressDialog;

    public static void showHorizontalProgressDialog(Activity context, String msg, boolean isShowSize) {
        // Dismiss any earlier dialog first so only one exists at a time.
        cancel();
        sHorizontalProgressDialog = new ProgressDialog(context);
        sHorizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot dismiss it with Back during the download.
        sHorizontalProgressDialog.setCancelable(false);
        // Max is 100, so callers pass a percentage: progress 0.37 becomes setProgress(37).
        sHorizontalProgressDialog.setMax(100);
        sHorizontalProgressDialog.setMessage(msg);
        if (!isShowSize) {
            // 不显示 "n/100" 的数字
            sHorizontalProgressDialog.setProgressNumberFormat(null);
        }
        sHorizontalProgressDialog.show();
    }

    public static void setProgress(int current) {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.setProgress(current);
        }
    }

    public static void cancel() {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.dismiss();
            // Cleared so later setProgress calls are ignored until a new dialog is shown.
            sHorizontalProgressDialog = null;
        }
    }
}
