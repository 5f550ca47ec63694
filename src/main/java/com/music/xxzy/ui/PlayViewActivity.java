/*
 * Opens a system VideoView player on the file path passed as the videoFilePath extra, with a
 * MediaController for user control. When playback finishes, a toast reports it. Layout density is
 * scaled through AutoSize on each getResources call, and onBack closes the screen.
 */
package com.music.xxzy.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.xxzy.R;
import com.music.xxzy.util.ToastUtils;

import me.jessyan.autosize.AutoSizeCompat;

/**
 *  播放传入的视频文件
 */
public class PlayViewActivity extends AppCompatActivity {
    private MediaController mMediaController;
    private String videoFilePath;
    @BindView(R.id.player_view)
    VideoView playerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_view);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        videoFilePath = intent.getStringExtra("videoFilePath");
        mMediaController = new MediaController(this);
        playerView.setMediaController(mMediaController);
        // With no path, the controller is attached but nothing is loaded or played, and no
        // completion toast is registered.
        if (TextUtils.isEmpty(videoFilePath)){
            return;
        }
        playerView.setVideoPath(videoFilePath);
        playerView.start();

        // The listener is set after start, but a normal video cannot complete before this line
        // runs, so the toast is not missed.
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ToastUtils.s(PlayViewActivity.this,"播放完成");
            }
        });
    }

    @Override
    public Resources getResources() {
        int screenHeight = 480;
        // Passes 480 with the width flag set, re-applied on every call.
        AutoSizeCompat.autoConvertDensity(super.getResources(), screenHeight, true);
        return super.getResources();
    }


    public void onBack(View view){
        finish();
    }
}
