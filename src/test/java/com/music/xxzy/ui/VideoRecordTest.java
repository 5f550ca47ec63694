/*
 * Runs the recording page end to end under Robolectric against the stub server. It covers face
 * certification for mock and real exams, track choice through SelectMusicTest, the countdown, the
 * cue tone, a two-second segment and the take saved as JSON in H5 storage. One static
 * ActivityController holds the open page: open sets it, and close destroys it and zeroes
 * MyConstant.expiredTime. SelectMusicTest calls the same helpers, so both classes share that
 * static state. The media-info provider set in setUp records every data source the page sets, and
 * record waits on that list as the sign that the cue tone started.
 */
package com.music.xxzy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.music.entity.VideoSongsBean;
import com.music.xxzy.MainActivity;
import com.music.xxzy.Page;
import com.music.xxzy.R;
import com.music.xxzy.config.MyConstant;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.util.Config;
import com.music.xxzy.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** 录制：模考与考试的人脸认证、选曲、倒数、提示音、分段录制、保存到本地库。 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    /** 宿主的媒体部分：提示音资源能设为数据源，记下设置过的数据源 */
    private final List<DataSource> tones = new CopyOnWriteArrayList<>();
    /**
     * Static so that the static helpers and SelectMusicTest's tearDown share it. A second open
     * overwrites it without destroying the page it held.
     */
    private static ActivityController<VideoRecordActivity> controller;

    @Before
    public void setUp() {
        StubServer.start();
        Page.grantAll();
        // Every data source is given a 500 ms duration and no preparation delay. Each one is also
        // added to tones, which record polls.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            tones.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @After
    public void tearDown() {
        close();
    }

    static void close() {
        if (controller != null) {
            controller.pause().stop().destroy();  // 停掉录制页的计时器
            controller = null;
        }
        MyConstant.expiredTime = 0;  // 临时密钥是静态的，别留给下一个测试
    }

    /** SelectSubjectActivity 打开模考录制页时给的 extras */
    static Intent mock(String specialCode, String specialId) {
        // Level defaults to 1. A later putExtra("exam_level", n) replaces it, as certifiedMock and
        // SelectMusicTest do.
        return new Intent(Page.app(), VideoRecordActivity.class).putExtra("exam_no", "")
                .putExtra("special_code", specialCode).putExtra("special_id", specialId)
                .putExtra("exam_level", 1).putExtra("isExam", false);
    }

    /** 考试 1001（钢琴 1 级）的录制页 */
    static Intent exam(String examNo) {
        // Uses the same special code 11 and special_id 3 as the piano mock, plus an exam_id and
        // isExam true. Takes from this intent are stored under the exam number, as
        // storedTake(2024001) shows.
        return new Intent(Page.app(), VideoRecordActivity.class).putExtra("exam_id", "1001").putExtra("exam_no", examNo)
                .putExtra("special_code", "11").putExtra("special_id", "3").putExtra("exam_level", 1).putExtra("isExam", true);
    }

    /** 模考（钢琴 level 级）录制页，人脸识别（模考不比对）之后 */
    static VideoRecordActivity certifiedMock(int level) {
        VideoRecordActivity a = open(mock("11", "3").putExtra("exam_level", level));
        // The first tap starts face recognition, which a mock does not compare. The wait on
        // tv_confirm goes through until(), so the page's delayed main-thread messages also run.
        Page.waitFor(() -> text(a, R.id.tv_songs_timer).contains("专业：钢琴　级别：" + level + "级"));
        tap(a);
        until(() -> "已就位去选择曲目".equals(text(a, R.id.tv_confirm)));
        return a;
    }

    @Test
    public void mockTakeIsCertifiedRecordedAndStoredUnderKey2WithSvgMask() throws Exception {
        VideoRecordActivity a = certifiedMock(1);
        TextView slot1 = a.findViewById(R.id.tv_exam_content1);
        // 校位示意图 mask_svg_url 经 Glide 的 SVG 解码成 PictureDrawable，ImageView 用软件层
        ImageView mask = a.findViewById(R.id.iv_play_pic);
        // A PictureDrawable on the mask means the SVG fetched from mask_svg_url was decoded. The
        // test also requires the view to use a software layer.
        Page.waitFor(() -> mask.getDrawable() instanceof PictureDrawable);
        assertEquals(View.LAYER_TYPE_SOFTWARE, mask.getLayerType());

        tap(a);  // 去选择曲目：btn_texts 两项，两个曲目框
        assertEquals("第一首\n练习曲", slot1.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_content_info2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cl_content_info3).getVisibility());

        SelectMusicTest.choose(a, R.id.cl_content_info1, "车尔尼599 第19首");
        assertEquals("录制：练习曲: 车尔尼599 第19首", text(a, R.id.tv_confirm));

        record(a, DialogInterface.BUTTON_NEGATIVE);  // 继续录制
        // Mock takes are stored under key 2, while exam takes use the exam number.
        VideoSongsBean.SongListBean.SongVideoBean take = storedTake(2);
        assertEquals("练习曲:\n车尔尼599 第19首", take.getSongName());
        assertEquals(111, take.getSong_id());
        // The file name ends with "@" plus the cos path, so the stored file embeds its upload key.
        // The size check at 341 is only a floor for a two-second segment.
        assertTrue(take.getVideoPath().endsWith("@" + take.getCosPath() + ".mp4"));
        assertEquals("_mockRecordSongs_1", take.getCosPath());
        assertTrue(new File(take.getVideoPath()).length() > 2000);  // 两秒的分段
        // The joined intermediate file must not remain in VIDEO_STORAGE_DIR after a successful
        // save.
        assertFalse(new File(Config.VIDEO_STORAGE_DIR, "mock_record_songs1.mp4").exists());
        // 回到曲目框，可看视频列表
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_content_info1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_scan_list).getVisibility());
    }

    @Test
    public void examFromBridgeComparesFaceAndStoresUnderExamNo() throws Exception {
        // Registers a million total, free and available blocks. With Robolectric's 4096-byte block
        // size, that gives the 4 GB in the comment.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000); // 4 GB
        MainActivity main = Page.main();
        Page.run(() -> Page.bridge(main).setUserId("5001"));
        // Drops any face image left by an earlier test, so the assertNotNull below proves this run
        // uploaded one.
        StubServer.objects.remove("/5001_face.jpg");
        Page.run(() -> Page.bridge(main).enterVideoRecordPager("2024001", "11", "1", "", "110101201001011234"));
        Intent[] next = new Intent[1];
        // Robolectric records started intents without launching them, so the test reads the intent
        // the bridge started, checks its exam_id and special_id, and opens the page itself.
        Page.waitFor(() -> (next[0] = Page.nextStarted()) != null);
        assertEquals(VideoRecordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1001", next[0].getStringExtra("exam_id"));
        assertEquals("3", next[0].getStringExtra("special_id"));
        VideoRecordActivity a = open(next[0]);
        Page.waitFor(() -> text(a, R.id.tv_songs_timer).contains("专业：钢琴"));

        tap(a);  // 截取画面 → STS → 上传 → setPhoto 比对通过
        until(() -> "已就位去选择曲目".equals(text(a, R.id.tv_confirm)));
        byte[] face = StubServer.objects.get("/5001_face.jpg");
        assertNotNull(face);
        // The uploaded bytes must equal the frame captured to disk.
        assertArrayEquals(Files.readAllBytes(new File(Config.CAPTURED_FRAME_FILE_PATH).toPath()), face);

        tap(a);
        SelectMusicTest.choose(a, R.id.cl_content_info2, "牧童短笛");

        record(a, DialogInterface.BUTTON_POSITIVE);  // 完成录制 → 视频列表
        VideoSongsBean.SongListBean.SongVideoBean take = storedTake(2024001);
        assertEquals(114, take.getSong_id());
        assertEquals(101, take.getBook_id());
        // Only the prefix (exam_id) and suffix (the bridge's last argument plus recordSongs2 for
        // slot 2) are pinned. The middle of the cos path is not checked.
        assertTrue(take.getCosPath(), take.getCosPath().startsWith("1001_")
                && take.getCosPath().endsWith("_110101201001011234_recordSongs2"));
        assertTrue(new File(take.getVideoPath()).isFile());
        Intent list = Page.nextStarted();
        // The positive button finishes recording. It must start the video list carrying the exam
        // number and isExam.
        assertEquals(VideoListPagerActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2024001", list.getStringExtra("exam_no"));
        assertTrue(list.getBooleanExtra("isExam", false));
    }

    @Test
    public void refusedFaceUploadShowsRetryAndStaysUncertified() {
        // 手里的临时密钥未过期，但不是存储服务器发的：上传被拒
        MyConstant.tmpSecretId = "AKIDrevoked";
        MyConstant.tmpSecretKey = "0";
        MyConstant.sessionToken = "0";
        MyConstant.expiredTime = System.currentTimeMillis() / 1000 + 600;
        VideoRecordActivity a = open(exam("2024002"));
        Page.waitFor(() -> text(a, R.id.tv_songs_timer).contains("钢琴"));

        tap(a);
        until(() -> "人脸识别失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_confirm).getVisibility());
        assertEquals("人脸识别", text(a, R.id.tv_confirm));  // 仍待认证，可重试
    }

    @Test
    public void failedCredentialRequestShowsRetry() {
        VideoRecordActivity a = open(exam("2024003"));
        Page.waitFor(() -> text(a, R.id.tv_songs_timer).contains("钢琴"));
        String server = System.getProperty("xxzy.server");
        // The address is switched only after the page has loaded, so only the credential request
        // hits the closed port. The finally restores the stub's address, because later tests read
        // the same property.
        System.setProperty("xxzy.server", "http://127.0.0.1:1");  // 取临时密钥时服务器连不上
        try {
            tap(a);
            until(() -> "人脸识别失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("xxzy.server", server);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_confirm).getVisibility());
        assertEquals("人脸识别", text(a, R.id.tv_confirm));  // 可重试
    }

    @Test
    public void failedJoinHidesTheSavingDialog() {
        VideoRecordActivity a = certifiedMock(1);
        tap(a);
        SelectMusicTest.choose(a, R.id.cl_content_info1, "车尔尼599 第19首");
        File joined = new File(Config.VIDEO_STORAGE_DIR, "mock_record_songs1.mp4");
        assertTrue(joined.mkdir());  // 拼接的目标写不了：保存失败
        record(a, DialogInterface.BUTTON_NEGATIVE);
        // The delete succeeds only on an empty directory, and removing it lets later tests save to
        // that name.
        assertTrue(joined.delete());
        assertEquals("视频保存失败，请重录", ShadowToast.getTextOfLatestToast());
        // On failure, the saving dialog must be dismissed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static VideoRecordActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. The controller is kept so
        // close can destroy the page.
        controller = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup();
        Page.idle();
        return controller.get();
    }

    /** 手指点录制按钮 tv_confirm */
    static void tap(VideoRecordActivity a) {
        Page.touch(a.findViewById(R.id.tv_confirm));
    }

    /** 确认开始 → 倒数（计时器自己的线程，按真实时间）→ 提示音、开始分段 → 录 2 秒 → 完成，选对话框的一个按钮 */
    private void record(VideoRecordActivity a, int button) {
        tap(a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first tone source is set after the countdown, which runs on real time, so this wait
        // is on the wall clock.
        Page.waitFor(() -> !tones.isEmpty());
        Page.idleFor(2000);
        Page.touch(a.findViewById(R.id.tv_complete));
        Page.idle();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the end-of-take text ensures the button pressed next belongs to this dialog and
        // not an earlier one.
        assertEquals("继续录制其他曲目？还是完成考级上传或预览视呢？", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // NEGATIVE continues with another track and POSITIVE finishes, as the mock and exam tests
        // use them.
        done.getButton(button).performClick();
        Page.idle();
    }

    private static VideoSongsBean.SongListBean.SongVideoBean storedTake(long key) {
        VideoSongsBean bean = GsonUtil.GsonToBean(H5StorageDaoUtil.getInstance(Page.app())
                .queryH5StorageBeanById(key).getValue(), VideoSongsBean.class);
        assertEquals(1, bean.getSongListBeans().size());
        return bean.getSongListBeans().get(0).getSongVideoBeans().get(0);
    }

    static String text(VideoRecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 等待时让主线程的时钟也往前走（录制页的延时消息） */
    static void until(BooleanSupplier done) {
        // Each poll first advances the main looper by 200 ms, so messages the page posted with a
        // delay come due while waiting.
        Page.waitFor(() -> {
            Page.idleFor(200);
            return done.getAsBoolean();
        });
    }
}
