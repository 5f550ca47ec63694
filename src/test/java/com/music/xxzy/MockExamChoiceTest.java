/*
 * These tests follow the mock-exam path from the page's mockExamSelectPager call to the subject
 * screen, and on to either recording or listening. openSelectSubject grants permissions, sets free
 * space, optionally stores a token, and opens the activity the bridge asked for. choose opens a
 * NiceSpinner's list dialog, returns its items and clicks one. start clicks the view whose text is
 * the start_exam string. Free space is given in 4096-byte blocks through ShadowStatFs, and the
 * last test checks the 2 GB lower bound and the camera permission before any screen opens. The
 * token-less test listens to OkHttp call starts to show that no request is sent.
 */
package com.music.xxzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.music.xxzy.ui.MusicListeningActivity;
import com.music.xxzy.ui.SelectSubjectActivity;
import com.music.xxzy.ui.VideoRecordActivity;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;

/** 模拟考试：mockExamSelectPager → 选科目和级别 → 模拟录像或听音识曲。 */
@RunWith(RobolectricTestRunner.class)
public class MockExamChoiceTest {

    /** 外部存储的可用块数（每块 4096 字节）。 */
    private static void freeBlocks(int blocks) {
        // Total blocks stay at 2,000,000; only the free and available counts change. 400,000 ×
        // 4096 is about 1.6 GB, below the 2 GB check, and 1,000,000 blocks is about 4 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, blocks, blocks);
    }

    /** 网页登录后打开模拟考试，返回宿主打开的选科目页面。 */
    private static Activity openSelectSubject(String token) {
        Page.grantAll();
        freeBlocks(1000000); // 约 4 GB
        MainActivity main = Page.main();
        if (token != null) {
            // A null token skips this step; otherwise the token is stored from the bridge thread
            // before the mock exam is requested.
            Page.run(() -> Page.bridge(main).setUserToken(token));
        }
        Page.run(() -> Page.bridge(main).mockExamSelectPager());
        Intent next = Page.nextStarted();
        // Fails early if the bridge opened anything other than the subject screen.
        assertEquals(SelectSubjectActivity.class.getName(), next.getComponent().getClassName());
        return AppStart.start(next);
    }

    /** 点开下拉框，返回列出的项，并选第 which 项。 */
    private static CharSequence[] choose(NiceSpinner spinner, int which) {
        spinner.performClick();
        // The latest alert dialog is the list the spinner has just shown.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        dialog.clickOnItem(which);
        // Lets the selection handlers run, for example resetting the level list after a subject
        // change.
        Page.idle();
        return items;
    }

    private static void start(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its start_exam text. get(0) throws if no such view exists.
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(R.string.start_exam), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Page.idle();
    }

    @Test
    public void subjectsFromServerAndChosenLevelStartMockRecordingOrListening() {
        Activity select = openSelectSubject("tok");
        NiceSpinner subjects = select.findViewById(R.id.subjects_spinner);
        NiceSpinner levels = select.findViewById(R.id.subjects_level_spinner);
        // Subjects arrive from the server asynchronously; non-empty spinner text means they are
        // loaded.
        Page.waitFor(() -> subjects.getText().length() > 0);

        // Item 1 is the second subject. Combined with level item 1 below, this gives exam_level 2.
        assertArrayEquals(new CharSequence[] {"钢琴", "声乐", "音乐听力"}, choose(subjects, 1));
        assertArrayEquals(new CharSequence[] {"1级", "2级"}, choose(levels, 1));
        start(select);
        Intent mock = Page.nextStarted();
        assertEquals(VideoRecordActivity.class.getName(), mock.getComponent().getClassName());
        assertEquals("", mock.getStringExtra("exam_no"));
        assertFalse(mock.getBooleanExtra("isExam", true));
        // Code and id come from the server data for the chosen subject.
        assertEquals("14", mock.getStringExtra("special_code"));
        assertEquals("16", mock.getStringExtra("special_id"));
        assertEquals(2, mock.getIntExtra("exam_level", 0));

        // 听音识曲（代码 39）换个科目后级别回到 1级，再选 3级
        choose(subjects, 2);
        // Changing the subject resets the level to the first entry.
        assertEquals("1级", levels.getText().toString());
        assertArrayEquals(new CharSequence[] {"1级", "2级", "3级"}, choose(levels, 2));
        start(select);
        Intent listening = Page.nextStarted();
        assertEquals(MusicListeningActivity.class.getName(), listening.getComponent().getClassName());
        // Level item 2 becomes exam_level 3, one more than the zero-based index.
        assertEquals(3, listening.getIntExtra("exam_level", 0));
    }

    @Test
    public void withoutTokenWarnsAsksNothingAndStartAsksForSubject() {
        List<String> asked = new ArrayList<>();
        Page.grantAll();
        freeBlocks(1000000);
        MainActivity main = Page.main();
        // 记下应用发出的每个请求（enqueue 时同步回调）
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder()
                .eventListener(new EventListener() {
                    @Override
                    public void callStart(Call call) {
                        // Only the encoded path is kept; it is printed if the assertion fails.
                        asked.add(call.request().url().encodedPath());
                    }
                }).build());
        Page.run(() -> Page.bridge(main).mockExamSelectPager());
        Activity select = AppStart.start(Page.nextStarted());

        assertEquals("APK认证标识不能为空", ShadowToast.getTextOfLatestToast());
        // The toast appears and nothing is requested, so the missing token stops the subject
        // request before it is sent.
        assertTrue(asked.toString(), asked.isEmpty());
        start(select);
        assertEquals("请选择科目级别.", ShadowToast.getTextOfLatestToast());
        // With no level chosen, start only shows a warning and opens nothing.
        assertNull(Page.nextStarted());
    }

    @Test
    public void mockExamNeedsTwoGigabytesFreeAndPermissions() {
        Page.grantAll();
        MainActivity main = Page.main();
        Page.run(() -> Page.bridge(main).setUserToken("tok"));

        freeBlocks(400000); // 约 1.6 GB
        Page.run(() -> Page.bridge(main).mockExamSelectPager());
        // Under 2 GB free, only the warning toast appears.
        assertEquals("请检查手机有效存储空间,最少需要2GB", ShadowToast.getTextOfLatestToast());
        assertNull(Page.nextStarted());

        freeBlocks(1000000);
        shadowOf(Page.app()).denyPermissions(Manifest.permission.CAMERA);
        // There is enough space now, but with the camera denied nothing opens either.
        Page.run(() -> Page.bridge(main).mockExamSelectPager());
        assertNull(Page.nextStarted());
    }
}
