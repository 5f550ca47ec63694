/*
 * Three Robolectric tests start real screens against the in-process StubServer and check the
 * feedback a candidate sees or feels. The scan test passes text straight to the ZXingView and
 * reads the vibration length from the shadow Vibrator. The upload test steps the paused main
 * looper one task at a time, so it can dismiss the progress dialog before any progress message is
 * handled. It then waits on wall-clock time for the upload to finish on other threads, drains the
 * looper and watches whether the dialog comes back. The song-selection test delivers an activity
 * result directly and checks the hint view's visibility.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.music.xxzy.config.MyConstant;
import com.music.xxzy.db.H5StorageBean;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.ui.ScanCodeActivity;
import com.music.xxzy.ui.VideoListPagerActivity;
import com.music.xxzy.ui.VideoRecordActivity;
import com.music.xxzy.widget.SeekDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** 给考生的反馈：扫码成功振动 200 毫秒；进度消息让被关掉的上传进度框重新显示；选曲结果回来后隐藏提示。 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void successfulScanVibrates200ms() {
        // 外部存储有 4 GB 可用（ShadowStatFs 块大小 4096）
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // The cast requires the intent to name ScanCodeActivity.
        ScanCodeActivity scan = (ScanCodeActivity) AppStart.start(new Intent(Page.app(), ScanCodeActivity.class));
        ((ZXingView) scan.findViewById(R.id.zxingview)).scan("EXAM-QR");
        // Runs whatever the scan queued on the main looper, so the vibration has happened before
        // it is read.
        Page.idle();
        Vibrator vibrator = Page.app().getSystemService(Vibrator.class);
        // The shadow reports the length of the latest vibrate call, so a later vibration would
        // replace the 200.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void uploadProgressShowsAHiddenProgressDialogAgain() throws Exception {
        // StubServer.videos is used below to tell when the upload has reached the server.
        StubServer.start();
        File take = new File(Page.app().getFilesDir(), "take.mp4");
        // A 1000-byte zero-filled file is the take that the stored record's videoPath points at.
        Files.write(take.toPath(), new byte[1000]);
        // 考试模式、无考号的录像记录存在键 1 下
        H5StorageDaoUtil.getInstance(Page.app()).insertH5StorageBean(new H5StorageBean(1L,
                "{\"exam_id\":\"E8\",\"exam_no\":\"\",\"student_id\":\"S8\",\"songListBeans\":[{\"id\":7,"
                        + "\"songName\":\"曲目一\",\"songVideoBeans\":[{\"videoPath\":\"" + take + "\","
                        + "\"cosPath\":\"video/t8.mp4\",\"song_id\":7,\"songName\":\"练习曲\"}]}]}"));
        // Cleared so that the wait after launch passes only once the list screen has set it again.
        MyConstant.tmpSecretId = null;
        VideoListPagerActivity list = (VideoListPagerActivity) AppStart.start(
                new Intent(Page.app(), VideoListPagerActivity.class).putExtra("isExam", true).putExtra("exam_no", ""));
        Page.waitFor(() -> MyConstant.tmpSecretId != null);
        // The number of videos the server has recorded so far; the upload counts as finished when
        // this grows.
        int sent = StubServer.videos.size();
        // Starts the upload, then confirms it with the dialog's positive button.
        list.findViewById(R.id.tv_upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 一步步跑主线程，直到进度框出现（上传同时开始），在任何进度消息处理之前把它关掉
        for (int i = 0; !(ShadowDialog.getLatestDialog() instanceof SeekDialog); i++) {
            // Caps the stepping at 100 tasks, so a progress dialog that never appears fails the
            // test instead of looping forever.
            assertTrue("no progress dialog", i < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog seek = ShadowDialog.getLatestDialog();
        // Dismissed while no progress message has been handled yet, which is the state this test
        // needs.
        seek.dismiss();
        // 不跑主线程，等上传结束、addVideo 已到服务器：进度消息都已排进 fHandler
        for (long end = System.currentTimeMillis() + 10000; StubServer.videos.size() == sent; Thread.sleep(20)) {
            // The main looper is deliberately not run here, so the progress messages stay queued.
            // The wait gives up after 10 seconds of real time.
            assertTrue("upload did not finish", System.currentTimeMillis() < end);
        }
        // 进度消息经 fHandler 到 setSeekDialog，应让进度框重新出现（之后上传成功时会再关掉）
        boolean shownAgain = false;
        // Checks after every single task, because the dialog may be shown and then dismissed again
        // within the same drain.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shownAgain |= seek.isShowing();
        }
        assertTrue(shownAgain);
    }

    @Test
    public void songSelectionResultHidesTheToast() {
        // The server must be running before the recording screen asks for exam data.
        StubServer.start();
        Page.grantAll();
        VideoRecordActivity record = (VideoRecordActivity) AppStart.start(new Intent(Page.app(), VideoRecordActivity.class)
                .putExtra("exam_no", "").putExtra("special_code", "11").putExtra("special_id", "3")
                .putExtra("exam_level", 1).putExtra("isExam", false));
        TextView info = record.findViewById(R.id.tv_songs_timer);
        Page.waitFor(() -> info.getText().toString().startsWith("当前考生姓名")); // getExamData 已到
        View toast = record.findViewById(R.id.tv_toast);
        // Forced visible first, so that GONE afterwards can only come from handling the result.
        toast.setVisibility(View.VISIBLE);
        // 选曲屏幕（请求码 106）返回 210 和选中的曲目 → restartselectSong
        shadowOf(record).callOnActivityResult(106, 210, new Intent().putExtra("isSelected", true)
                .putExtra("contentCount", 0).putExtra("questionName", "练习曲").putExtra("musicName", "小步舞曲")
                .putExtra("musicId", 1).putExtra("question_id", 1).putExtra("book_id", 1));
        // restartselectSong must have hidden the hint.
        assertEquals(View.GONE, toast.getVisibility());
    }
}
