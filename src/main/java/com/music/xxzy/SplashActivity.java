/*
 * Shows the splash layout and, 200 ms later, opens MainActivity and finishes itself. When started
 * from the launcher into a task that already has activities, it finishes at once and leaves the
 * running task in front. The delay goes through a static handler holding only a weak reference.
 * onDestroy drops any pending message, so a closed splash never starts MainActivity.
 */
package com.music.xxzy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.music.xxzy.web.WebUrlOnPagerFinishedListener;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity implements WebUrlOnPagerFinishedListener {

    private static final String TAG = "SplashActivity";
    private String BASE_URL = "https://app.example/static/h5/index.html";
    private static final int FINISH = 1;
    private Unbinder bind;
    FHandler handler = new FHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {  //判断该Activity是不是任务空间的源Activity
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Only a launcher MAIN intent causes the early finish; other intents reaching a
                // non-root instance still show the splash.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_splash);
        bind = ButterKnife.bind(this);
        initView();
    }
    private void initView() {
        onFinished();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinished() {
        // handleMessage opens MainActivity after 200 ms.
        handler.sendEmptyMessageDelayed(FINISH, 200);
    }

    @Override
    protected void onDestroy() {
        // 离开闪屏后不再打开 MainActivity
        handler.removeCallbacksAndMessages(null);
        if (bind != null) {
            bind.unbind();
        }
        super.onDestroy();
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference lets a
     * destroyed splash be collected while a message is still queued.
     */
    private static class FHandler extends Handler{

        private WeakReference<Activity> reference;

        public FHandler(Activity reference) {
            this.reference = new WeakReference<Activity>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINISH){
                SplashActivity m = (SplashActivity) reference.get();
                // If the activity has been collected, the message does nothing.
                if (m != null){
                    Intent intent = new Intent();
                    intent.setClass(m, MainActivity.class);
                    // NEW_TASK with CLEAR_TOP starts MainActivity and clears any activities above
                    // an existing instance of it in its task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    m.startActivity(intent);
                    m.finish();
                }
            }
            super.handleMessage(msg);
        }

        public WeakReference<Activity> getReference(){
            return this.reference;
        }

    }


}
