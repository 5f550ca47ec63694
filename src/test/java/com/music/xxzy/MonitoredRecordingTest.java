/*
 * Drives the monitored recording flow end to end and checks what the stub server received. scan
 * sets the free space and login state, enters monitoring mode and feeds a QR text to the scanner.
 * record performs the face check, starts recording, makes a 5-second take and confirms the upload.
 * tmpSecretId is cleared first so that waits can tell when new credentials have arrived. The
 * failure test overwrites it just before recording. Free bytes are converted to 4096-byte blocks
 * for ShadowStatFs, which separates the 4 GB and 1.5 GB cases on either side of the 2 GB limit.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.music.xxzy.config.MyConstant;
import com.music.xxzy.ui.MonitoringRecordActivity;
import com.music.xxzy.ui.ScanCodeActivity;
import com.music.xxzy.ui.SubmitSuccessActivity;
import com.music.xxzy.web.XLZJavaScriptInterface;
import com.music.xxzy.widget.SeekDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import stubserver.StubServer;

/** 监考录制：扫码 → 人脸识别 → 倒计时 → 一段录像 → 上传 → addVideo → 上传成功页。 */
@RunWith(RobolectricTestRunner.class)
public class MonitoredRecordingTest {

    // member_id|idCard|student_id|name|major|level|exam_id|exam_no|iconUrl
    private static final String QR = "m7|110101201001017777|5007|李小红|钢琴|3|7301|20247301|";

    /** 网页进入监考模式，扫码页的相机看到以 icon 结尾的二维码；可用空间为 freeBytes。 */
    private static ScanCodeActivity scan(long freeBytes, String icon) {
        MyConstant.tmpSecretId = null;
        // 4,000,000,000 / 4096 gives 976,562 blocks, about 4 GB. 1,500,000,000 / 4096 gives
        // 366,210 blocks, under 2 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (freeBytes / 4096), (int) (freeBytes / 4096), (int) (freeBytes / 4096));
        XLZJavaScriptInterface js = Page.bridge(Page.main());
        Page.run(() -> js.setUserToken("t7-token"));
        // The user id set here reappears in the uploaded face image's name.
        Page.run(() -> js.setUserId("9007"));
        // Method reference run on the JavaBridge thread, like the page's call.
        Page.run(js::musicListeningMonitor);
        ScanCodeActivity scanner = (ScanCodeActivity) Page.openNext();
        ((ZXingView) scanner.findViewById(R.id.zxingview)).scan(QR + icon);
        // Runs the scan handling so its started intent or warning toast can be checked.
        Page.idle();
        return scanner;
    }

    /** 扫过码的考生：人脸识别，倒计时后录 5 秒，确认上传。 */
    private static MonitoringRecordActivity record(Intent next, Runnable beforeRecording) {
        MonitoringRecordActivity monitor = (MonitoringRecordActivity) AppStart.start(next);
        // Fresh credentials must be present before the face image can be uploaded.
        Page.waitFor(() -> MyConstant.tmpSecretId != null);
        assertEquals("当前考生姓名:李小红\n专业：钢琴　级别：3级", ((TextView) monitor.findViewById(R.id.tv_songs_timer)).getText().toString());

        // 人脸识别：截一帧 → 上传 → setPhoto 比对通过，记录扫码
        TextView confirm = monitor.findViewById(R.id.tv_confirm);
        Page.touch(confirm);
        // Advances looper time so the capture work can move on before polling for the button's new
        // text.
        Page.idleFor(1000);
        Page.waitFor(() -> "开始录制视频".contentEquals(confirm.getText()));
        assertTrue(StubServer.objects.containsKey("/9007_face.jpg"));
        // The scan record is matched by the exam number taken from the QR text.
        Page.waitFor(() -> StubServer.qrcodes.stream().anyMatch(q -> "20247301".equals(q.get("exam_no"))));

        // 倒计时（计时器是真实时间）后开始录制，录 5 秒
        beforeRecording.run();
        Page.touch(confirm);
        View complete = monitor.findViewById(R.id.tv_complete);
        Page.waitFor(() -> complete.getVisibility() == View.VISIBLE);
        // Five seconds of looper time make the take; the size check later expects at least 5000
        // bytes.
        Page.idleFor(5000);
        Page.touch(complete);
        Page.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirms the upload, then lets the upload work start.
        Page.idle();

        return monitor;
    }

    @Test
    public void scannedCandidateIsCheckedRecordedUploadedAndSubmitted() {
        // start returns the server's base URL, so the QR's icon field points at a file the stub
        // serves.
        scan(4_000_000_000L, StubServer.start() + "/files/book.png");
        Intent next = Page.nextStarted();
        assertTrue(next.getStringExtra("result").startsWith(QR));
        MonitoringRecordActivity monitor = record(next, () -> { });
        // The activity finishes only after the upload and addVideo have gone through.
        Page.waitFor(monitor::isFinishing);
        assertEquals(SubmitSuccessActivity.class.getName(), Page.nextStarted().getComponent().getClassName());
        // The object name is built from the exam number, the ID card number and a fixed suffix.
        byte[] video = StubServer.objects.get("/video/20247301_110101201001017777_record_monitoring.mp4");
        assertTrue(video.length >= 5000);
        Map<String, String> added = StubServer.videos.get(StubServer.videos.size() - 1);
        assertEquals("7301", added.get("exam_id"));
        assertEquals("5007", added.get("student_id"));
        assertTrue(added.get("path").endsWith("/video/20247301_110101201001017777_record_monitoring.mp4"));
        SeekDialog seek = null;
        // Keeps the last SeekDialog among all dialogs shown, since other dialogs may have been
        // shown after it.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            seek = d instanceof SeekDialog ? (SeekDialog) d : seek;
        }
        assertEquals("监考录制视频上传进度为:100%", ((TextView) seek.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void failedUploadClosesTheProgressDialog() {
        scan(4_000_000_000L, "");
        // Credentials replaced just before recording make the upload fail. The toast checked next
        // carries code -2.
        MonitoringRecordActivity monitor = record(Page.nextStarted(), () -> MyConstant.tmpSecretId = "AKIDnotissued");
        Page.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("视频上传失败，code=-2"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open so the candidate can try again.
        assertFalse(monitor.isFinishing());
    }

    @Test
    public void candidateWithoutPhotoIsStillNamed() {
        scan(4_000_000_000L, "");  // 二维码最后一项（头像）为空
        Activity monitor = AppStart.start(Page.nextStarted());
        // The name and details are shown even when the icon field is empty.
        assertEquals("当前考生姓名:李小红\n专业：钢琴　级别：3级", ((TextView) monitor.findViewById(R.id.tv_songs_timer)).getText().toString());
    }

    @Test
    public void underTwoGigabytesFreeTheScanOnlyWarns() {
        ScanCodeActivity scanner = scan(1_500_000_000L, "");
        assertEquals("请检查手机有效存储空间,最少需要2GB", ShadowToast.getTextOfLatestToast());
        assertNull(Page.nextStarted());
        // The scanner stays open after the warning.
        assertFalse(scanner.isFinishing());
    }
}
