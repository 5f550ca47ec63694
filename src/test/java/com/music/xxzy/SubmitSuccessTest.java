/*
 * Opens SubmitSuccessActivity three times with a bare intent and leaves it once by each exit: the
 * two buttons, found by their text, and the back key. Each pass checks the title, checks that the
 * screen finishes, and checks that MainActivity is the next activity started.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.music.xxzy.ui.SubmitSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 上传成功页，“我知道了”、“返回”和返回键都回到首页。 */
@RunWith(RobolectricTestRunner.class)
public class SubmitSuccessTest {

    @Test
    public void titleShowsSuccessAndEveryExitReturnsToMain() {
        for (String exit : new String[]{"我知道了", "返回", "back key"}) {
            // 监考录制上传完成后打开的 Intent（无 extra）
            Activity success = AppStart.start(new Intent(Page.app(), SubmitSuccessActivity.class));
            assertEquals("上传成功", ((TextView) success.findViewById(R.id.tv_title)).getText().toString());
            if (exit.equals("back key")) {
                success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                // Buttons are found by scanning touchable views for a TextView whose text equals
                // the label, so a changed label means nothing is clicked and the finishing assert
                // fails.
                for (View v : success.getWindow().getDecorView().getTouchables()) {
                    if (v instanceof TextView && exit.contentEquals(((TextView) v).getText())) {
                        v.performClick();
                    }
                }
            }
            assertTrue(exit, success.isFinishing());
            // The exit label is the assertion message, so a failure names the exit that broke.
            assertEquals(exit, MainActivity.class.getName(), Page.nextStarted().getComponent().getClassName());
        }
    }
}
