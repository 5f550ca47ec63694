/*
 * Confirmation screen shown after an upload: its two buttons both return to MainActivity with
 * successSubmit set to 1 and then close this screen. The hardware back key also returns to
 * MainActivity, but without that extra, and it returns true so the default back handling does not
 * also run.
 */
package com.music.xxzy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.xxzy.MainActivity;
import com.music.xxzy.R;

public class SubmitSuccessActivity extends AppCompatActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_success);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("上传成功");
    }


    public void onKnow(View view) {
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("successSubmit",1);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back from MainActivity
        // does not return here.
        finish();
    }

    public void onClickBack(View view) {
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("successSubmit",1);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this,MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
