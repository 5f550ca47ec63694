/*
 * Tests the video list screen against a stub server. Before each test, the bridge stores a record
 * under one exam number holding two song slots, each with one real take file. A test then opens
 * the list from the page and waits for STS credentials. Rows are read by laying out the
 * RecyclerView, and destructive actions go through confirm dialogs. Results are checked in three
 * places: the record read back with localDAO, the StubServer's objects, videos and ended exams,
 * and the next started intent.
 */
package com.music.xxzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.music.entity.ExamCourseSection;
import com.music.entity.VideoSongsBean;
import com.music.entity.VideoSongsBean.SongListBean;
import com.music.entity.VideoSongsBean.SongListBean.SongVideoBean;
import com.music.xxzy.config.MyConstant;
import com.music.xxzy.ui.PlayViewActivity;
import com.music.xxzy.ui.VideoListPagerActivity;
import com.music.xxzy.util.Config;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.web.XLZJavaScriptInterface;
import com.music.xxzy.widget.SeekDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

/** 视频列表（按曲目分组）、播放、删除、勾选、上传（STS → 对象存储 → addVideo）、清空、结束考试。 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * One number keys the stored record and also goes into the record, the object keys and the
     * intents.
     */
    private static final long EXAM_NO = 20240701L;
    private XLZJavaScriptInterface js;
    private VideoSongsBean stored;

    @Before
    public void storeTwoTakes() throws IOException {
        // Clearing the shared credential before each test lets openFromPage wait for a fresh one;
        // a value left over from an earlier test would end that wait at once.
        MyConstant.tmpSecretId = null;
        js = Page.bridge(Page.main());
        Page.run(() -> js.setUserToken("t7-token"));
        // 录制页存下的记录：两个曲目位置，各一条真实的录像文件
        stored = new VideoSongsBean();
        stored.setExam_id("7101");
        stored.setExam_no(String.valueOf(EXAM_NO));
        stored.setStudent_id("5001");
        stored.setSongListBeans(new ArrayList<>());
        for (int i = 0; i < 2; i++) {
            SongVideoBean take = new SongVideoBean();
            // The sizes are 307200 and 307201 bytes, so the two takes differ; video seeds Random
            // with the size, so each file's bytes are the same on every run.
            take.setVideoPath(video("take" + i + ".mp4", 300 * 1024 + i).getPath());
            // The cos path is the object key; the upload test looks it up as "/" plus this path in
            // StubServer.objects.
            take.setCosPath("7101_" + EXAM_NO + "_110101_recordSongs" + (i + 1));
            take.setSongName(i == 0 ? "车尔尼599 第19首" : "牧童短笛");
            // Song ids come out as 111 and 114, one per slot, and each slot's id matches its
            // take's song id.
            take.setSong_id(111 + 3 * i);
            take.setBook_id(101);
            take.setRecord_time(60);
            SongListBean slot = new SongListBean();
            slot.setId(take.getSong_id());
            slot.setSongName(i == 0 ? "曲目一" : "曲目二");
            slot.setCurrentContent(i);
            slot.getSongVideoBeans().add(take);
            stored.getSongListBeans().add(slot);
        }
        String json = GsonUtil.GsonString(stored);
        // The record is stored through the bridge as JSON with a third argument of 1; the
        // newer-take test stores it again with 3.
        Page.run(() -> js.controlDAO(EXAM_NO, json, 1));
    }

    private static File video(String name, int size) throws IOException {
        // Takes are real files, so the delete tests can check exists() after the screen removes
        // them.
        File file = new File(Config.VIDEO_STORAGE_DIR, name);
        byte[] bytes = new byte[size];
        new java.util.Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** 网页打开视频列表，等 STS 凭证回来。 */
    private VideoListPagerActivity openFromPage() {
        Page.run(() -> js.gotoVideoListsPage(String.valueOf(EXAM_NO), "11", "1", ""));
        VideoListPagerActivity list = (VideoListPagerActivity) Page.openNext();
        // Page.waitFor returns once the credential request has filled tmpSecretId, so the uploads
        // that follow have credentials.
        Page.waitFor(() -> MyConstant.tmpSecretId != null);
        return list;
    }

    /** 让 RecyclerView 排版（绑定各行），取第 pos 行里的 View。 */
    private static View row(Activity activity, int pos, int id) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        // Measuring to exactly 1080x1920 and laying out binds the view holders; without the
        // layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Positions interleave headers and takes: 0 is the first slot's header, 1 its take, 2 the
        // second slot's header and 3 its take.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static void clickAndConfirm(View view) {
        // Each destructive action opens an AlertDialog whose positive button confirms it; idling
        // before lets the dialog show, and idling after lets the confirmed work run.
        view.performClick();
        Page.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
    }

    private static String text(Activity activity, int pos, int id) {
        return ((TextView) row(activity, pos, id)).getText().toString();
    }

    private VideoSongsBean storedNow() {
        // localDAO returns the stored JSON, which is parsed back to check sent flags and remaining
        // slots.
        return GsonUtil.GsonToBean(Page.call(() -> js.localDAO(EXAM_NO)), VideoSongsBean.class);
    }

    @Test
    public void takesAreListedPlayedUploadedAndTheExamEnded() throws Exception {
        VideoListPagerActivity list = openFromPage();
        assertEquals("曲目一", text(list, 0, R.id.tv_header));
        assertEquals("车尔尼599 第19首", text(list, 1, R.id.tv_song_name));
        assertEquals("曲目二", text(list, 2, R.id.tv_header));

        row(list, 1, R.id.bt_play).performClick();
        Intent play = Page.nextStarted();
        assertEquals(PlayViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(stored.getSongListBeans().get(0).getSongVideoBeans().get(0).getVideoPath(),
                play.getStringExtra("videoFilePath"));

        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
        // One click turns the checked flag off, so takes must start out checked.
        row(list, 1, R.id.iv_check).performClick();
        assertFalse(((ExamCourseSection) adapter.getItem(1)).t.isChecked());

        for (int slot = 0; slot < 2; slot++) {
            SongVideoBean take = stored.getSongListBeans().get(slot).getSongVideoBeans().get(0);
            // pos = 2 * slot + 1 gives take rows 1 and 3, and pos / 2 maps them back to slots 0
            // and 1.
            int pos = 2 * slot + 1;
            clickAndConfirm(row(list, pos, R.id.tv_upload));
            // Uploads finish asynchronously; the wait ends when the stored record marks that
            // slot's take as sent.
            Page.waitFor(() -> storedNow().getSongListBeans().get(pos / 2).getSongVideoBeans().get(0).isSend());
            // 文件落在存储里，addVideo 收到它的地址
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(take.getVideoPath()).toPath()),
                    StubServer.objects.get("/" + take.getCosPath()));
            // The last entry in StubServer.videos is taken as this take's addVideo call:
            // subject_id must be the song id and path must end with the object key.
            Map<String, String> added = StubServer.videos.get(StubServer.videos.size() - 1);
            assertEquals(String.valueOf(take.getSong_id()), added.get("subject_id"));
            assertTrue(added.get("path").endsWith("/" + take.getCosPath()));
            assertEquals("7101", added.get("exam_id"));
            assertEquals("已上传", text(list, pos, R.id.tv_upload));
        }
        SeekDialog seek = null;
        // The loop keeps the last SeekDialog among all shown dialogs, which must read 100% after
        // both uploads.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            seek = d instanceof SeekDialog ? (SeekDialog) d : seek;
        }
        assertEquals("上传进度为：100%", ((TextView) seek.findViewById(R.id.tv_percent)).getText().toString());

        // Confirming submit must end the exam on the server, finish the list and start
        // MainActivity.
        clickAndConfirm(list.findViewById(R.id.bt_submit));
        Page.waitFor(list::isFinishing);
        assertTrue(StubServer.endedExams.contains("7101"));
        assertEquals(MainActivity.class.getName(), Page.nextStarted().getComponent().getClassName());
    }

    @Test
    public void uploadWithCredentialsTheServerDidNotIssueFailsClosesTheProgressAndTheTakeStaysUnsent() {
        VideoListPagerActivity list = openFromPage();
        // Replacing the key after the wait makes the upload sign with an id the stub did not
        // issue, which must fail with code -5 and 403.
        MyConstant.tmpSecretId = "AKIDnotissued";
        // The object count is taken first to prove the failed upload stored nothing.
        int objects = StubServer.objects.size();
        clickAndConfirm(row(list, 1, R.id.tv_upload));
        Page.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("视频上传失败，code=-5，403"));
        assertEquals("视频上传失败，code=-5，403 InvalidAccessKeyId", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());  // 上传进度框已关
        assertEquals(objects, StubServer.objects.size());
        assertFalse(storedNow().getSongListBeans().get(0).getSongVideoBeans().get(0).isSend());
        assertEquals("上传", text(list, 1, R.id.tv_upload));
    }

    @Test
    public void deleteRemovesTheTakeAndCancelAllClearsTheStoreThenBackGoesHome() {
        VideoListPagerActivity list = openFromPage();
        File first = new File(stored.getSongListBeans().get(0).getSongVideoBeans().get(0).getVideoPath());
        File second = new File(stored.getSongListBeans().get(1).getSongVideoBeans().get(0).getVideoPath());
        // Deleting row 1 removes the first slot's file and drops that slot from the record, so the
        // second slot's header moves to position 1.
        clickAndConfirm(row(list, 1, R.id.ib_delete));
        assertFalse(first.exists());
        VideoSongsBean left = storedNow();
        assertEquals(1, left.getSongListBeans().size());
        assertEquals("曲目二", left.getSongListBeans().get(0).getSongName());
        assertEquals("曲目二", text(list, 1, R.id.tv_header));

        View cancelAll = null;
        for (View v : list.getWindow().getDecorView().getTouchables()) {
            // The loop keeps the last touchable TextView labelled with the clear-all text.
            cancelAll = v instanceof TextView && "清空视频".contentEquals(((TextView) v).getText()) ? v : cancelAll;
        }
        clickAndConfirm(cancelAll);
        assertFalse(second.exists());
        // After clearing, the second file is gone, localDAO returns the empty string and the
        // adapter holds no items.
        assertEquals("", Page.call(() -> js.localDAO(EXAM_NO)));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // 从网页打开（record_end）时返回回到首页
        list.findViewById(R.id.tv_tip).performClick();
        // Opened from the page, the list's tip button finishes it and starts MainActivity.
        assertTrue(list.isFinishing());
        assertEquals(MainActivity.class.getName(), Page.nextStarted().getComponent().getClassName());
    }

    @Test
    public void deletingTheShownTakeShowsTheSongsOlderTake() throws IOException {
        SongVideoBean newer = new SongVideoBean();  // 曲目一后来又录的一条
        newer.setVideoPath(video("take0b.mp4", 1024).getPath());
        newer.setSongName("车尔尼599 第38首");
        newer.setSong_id(111);
        newer.setIndex(1);
        stored.getSongListBeans().get(0).getSongVideoBeans().add(newer);
        String json = GsonUtil.GsonString(stored);
        // The record now has two takes in slot one, the added one with index 1, and is stored
        // again with a third argument of 3; the list must show the added take first.
        Page.run(() -> js.controlDAO(EXAM_NO, json, 3));
        VideoListPagerActivity list = openFromPage();
        assertEquals("车尔尼599 第38首", text(list, 1, R.id.tv_song_name));
        View delete = row(list, 1, R.id.ib_delete);
        list.findViewById(R.id.recycler_view).requestLayout();  // 按窗口的大小排版后再用手指点
        // Page.touch sends real touches to the delete button and then to the dialog's positive
        // button; after the shown take is deleted, the row must fall back to the slot's older
        // take.
        Page.touch(delete);
        Page.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("车尔尼599 第19首", text(list, 1, R.id.tv_song_name));
    }

    @Test
    public void backFromTheRecordingScreensListReturns200WithTheSlot() {
        // 录制页打开列表时的 Intent（VideoRecordActivity.jumpVideoList）
        Intent intent = new Intent(Page.app(), VideoListPagerActivity.class).putExtra("isExam", true)
                .putExtra("exam_no", String.valueOf(EXAM_NO)).putExtra("contentCount", 1).putExtra("music_num", 2);
        // Both exits, the back key and the tip button, are tried on a fresh list started from the
        // recording screen's intent.
        for (boolean key : new boolean[]{true, false}) {
            Activity list = AppStart.start(intent);
            assertEquals("继续录制", ((TextView) list.findViewById(R.id.tv_tip)).getText().toString());
            if (key) {
                list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                list.findViewById(R.id.tv_tip).performClick();
            }
            assertTrue(list.isFinishing());
            // Result code 200, with the contentCount extra from the intent echoed back, tells the
            // recording screen which slot to continue.
            assertEquals(200, shadowOf(list).getResultCode());
            assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("contentCount", -1));
            // No activity is started, so leaving returns to the caller instead of MainActivity.
            assertEquals(null, Page.nextStarted());
        }
    }
}
