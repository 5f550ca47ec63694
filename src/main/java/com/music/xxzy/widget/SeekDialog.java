/*
 * Untitled dialog whose single text view shows the progress string passed to showPercent.
 */
package com.music.xxzy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.music.xxzy.R;

/**
 * 上传进度对话框，showPercent 显示进度文字。
 */
public class SeekDialog extends Dialog {

    private final TextView tvPercent;

    public SeekDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.seek_dialog_layout);
        // Back presses and outside touches cannot close it, so the code that shows it must dismiss
        // it.
        setCancelable(false);
        tvPercent = findViewById(R.id.tv_percent);
    }

    public void showPercent(String percent) {
        tvPercent.setText(percent);
    }
}
