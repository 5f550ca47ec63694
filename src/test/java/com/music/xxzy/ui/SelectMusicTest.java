/*
 * Checks the textbook and track picker that the recording page opens with request code 106, with
 * the stub server supplying books and questions. Tests reach the recording page through
 * VideoRecordTest's static helpers (certifiedMock, open, tap, text). tearDown calls
 * VideoRecordTest.close, which destroys the shared static controller and resets the temporary
 * key's expiry. pick opens the picker from a slot, and confirm waits for a row, taps it, taps
 * confirm and hands the result back. choose joins the two, so VideoRecordTest can fill a slot in
 * one call.
 */
package com.music.xxzy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.xxzy.Page;
import com.music.xxzy.R;
import com.music.xxzy.db.books.BookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** 选教材和曲目：录制页按 106 打开 SelectMusicActivity，书和题目来自服务器，结果交回录制页。 */
@RunWith(RobolectricTestRunner.class)
public class SelectMusicTest {

    @Before
    public void setUp() {
        StubServer.start();
        Page.grantAll();
    }

    @After
    public void tearDown() {
        VideoRecordTest.close();
    }

    /** 手指点录制页的曲目框，宿主打开录制页按 106 要求的选曲页。 */
    static SelectMusicActivity pick(VideoRecordActivity a, int slot) {
        Page.touch(a.findViewById(slot));
        // The cast fails with ClassCastException if whatever opened for 106 is some other
        // activity, so a wrong target screen shows up here rather than later.
        return (SelectMusicActivity) Page.openForResult(a, 106);
    }

    /** 点曲目框，在选曲页点 track 那一行、点确定，宿主把选曲页的结果交回录制页。 */
    static void choose(VideoRecordActivity a, int slot, String track) {
        confirm(a, pick(a, slot), track);
    }

    private static void confirm(VideoRecordActivity a, SelectMusicActivity picker, String track) {
        // Rows fill in only after the server answers, so this wait must come first. indexOf on
        // rows() matches the ListView's child order, with row 0 being the question title, so the
        // child tapped is the one showing the track.
        Page.waitFor(() -> rows(picker).contains(track));
        Page.touch(((ListView) picker.findViewById(R.id.classify_morelist)).getChildAt(rows(picker).indexOf(track)));
        Page.touch(picker.findViewById(R.id.bt_confirm));
        // Hand-back follows the confirm tap because the picker sets its result intent on confirm;
        // the test at 199 reads that intent before handing back.
        Page.handBack(a, picker);
    }

    /** 曲目列表显示的各行文字（第 0 行是题目标题）。 */
    private static List<String> rows(Activity picker) {
        ListView list = picker.findViewById(R.id.classify_morelist);
        List<String> rows = new ArrayList<>();
        // getChildCount counts laid-out rows only, so this lists what the view shows rather than
        // the adapter's full data.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_music_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void trackChosenForASlotFillsItAndOnlyWholeChosenIdsAreLeftOut() {
        VideoRecordActivity a = VideoRecordTest.certifiedMock(1);
        VideoRecordTest.tap(a);  // 去选择曲目
        // 钢琴 1 级只有一本书：直接列出第一题的曲目
        SelectMusicActivity picker = pick(a, R.id.cl_content_info1);
        Page.waitFor(() -> !rows(picker).isEmpty());
        assertEquals("钢琴考级教程\n(第一册)", ((TextView) picker.findViewById(R.id.item_text)).getText().toString());
        assertEquals(Arrays.asList("练习曲", "车尔尼599 第19首", "车尔尼599 第38首"), rows(picker));
        confirm(a, picker, "车尔尼599 第19首");
        // The slot text becomes the question title, a colon, a newline and the track, replacing
        // the default "第一首\n练习曲" that the other tests expect for an unchosen slot.
        assertEquals("练习曲:\n车尔尼599 第19首", VideoRecordTest.text(a, R.id.tv_exam_content1));

        // 第二题：已选的 111 里含有 "11"，id 为 11 的曲目仍然列出
        SelectMusicActivity second = pick(a, R.id.cl_content_info2);
        Page.waitFor(() -> !rows(second).isEmpty());
        assertEquals(Arrays.asList("乐曲", "小奏鸣曲 Op.36 No.1", "牧童短笛", "小步舞曲"), rows(second));
    }

    /**
     * A mock carrying only special code 14 and special_id 16 gets the picker on 106 before any
     * tap. It shows two books, and once the second is handed back the page loads exam data. After
     * that, each slot's picker lists that book's tracks directly.
     */
    @Test
    public void bookOnlyPickUnder211FixesTheBookForEverySlot() {
        // 声乐模考：录制页先只要一本教材，选定后才取考试数据
        VideoRecordActivity a = VideoRecordTest.open(VideoRecordTest.mock("14", "16"));
        SelectMusicActivity books = (SelectMusicActivity) Page.openForResult(a, 106);
        RecyclerView shelf = books.findViewById(R.id.classify_mainlist);
        Page.waitFor(() -> shelf.getChildCount() == 2);
        Page.touch(shelf.getChildAt(1));  // 民族声乐曲集
        Page.handBack(a, books);
        // The subject line appears only once the exam data arrives, so this wait marks that the
        // handed-back book was accepted.
        Page.waitFor(() -> VideoRecordTest.text(a, R.id.tv_songs_timer).contains("专业：声乐"));

        VideoRecordTest.tap(a);  // 人脸识别：模考不比对
        VideoRecordTest.until(() -> "已就位去选择曲目".equals(VideoRecordTest.text(a, R.id.tv_confirm)));
        VideoRecordTest.tap(a);
        // 曲目框的选曲页不再列书，直接是选定那本书的曲目
        SelectMusicActivity picker = pick(a, R.id.cl_content_info1);
        Page.waitFor(() -> !rows(picker).isEmpty());
        assertEquals(Arrays.asList("自选歌曲", "映山红", "绣金匾"), rows(picker));
    }

    @Test
    public void bookOnlyPickListsASingleTextbookToo() {
        // 声乐 2 级只有一本教材：只要书时也列出来让用户点
        VideoRecordActivity a = VideoRecordTest.open(VideoRecordTest.mock("14", "16").putExtra("exam_level", 2));
        SelectMusicActivity books = (SelectMusicActivity) Page.openForResult(a, 106);
        RecyclerView shelf = books.findViewById(R.id.classify_mainlist);
        Page.waitFor(() -> shelf.getChildCount() == 1);
        Page.touch(shelf.getChildAt(0));
        Page.handBack(a, books);
        Page.waitFor(() -> VideoRecordTest.text(a, R.id.tv_songs_timer).contains("专业：声乐　级别：2级"));
    }

    @Test
    public void levelWithoutTextbooksLeavesAnEmptyShelf() {
        VideoRecordActivity a = VideoRecordTest.certifiedMock(3);  // 钢琴 3 级没有教材
        VideoRecordTest.tap(a);
        boolean[] served = {false};
        BookManager.getInstance().getBookBean(3, "3", data -> served[0] = true);  // 空列表先取回，选曲页从缓存拿到
        Page.waitFor(() -> served[0]);
        SelectMusicActivity picker = pick(a, R.id.cl_content_info1);
        // With an empty cached book list, the picker must stay open with an empty shelf rather
        // than finish itself.
        assertFalse(picker.isFinishing());
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.classify_mainlist)).getChildCount());
    }

    @Test
    public void confirmAfterSwitchingBookWithoutATrackChoosesNothing() {
        VideoRecordActivity a = VideoRecordTest.certifiedMock(2);  // 钢琴 2 级两本教材
        VideoRecordTest.tap(a);
        SelectMusicActivity picker = pick(a, R.id.cl_content_info1);
        RecyclerView shelf = picker.findViewById(R.id.classify_mainlist);
        Page.waitFor(() -> shelf.getChildCount() == 2);
        Page.touch(shelf.getChildAt(0));
        Page.waitFor(() -> rows(picker).contains("车尔尼599 第19首"));
        Page.touch(((ListView) picker.findViewById(R.id.classify_morelist)).getChildAt(1));
        Page.touch(picker.findViewById(R.id.tv_tip));  // 回到选书页，换另一本，不点曲目就确定
        Page.touch(shelf.getChildAt(1));
        Page.waitFor(() -> rows(picker).contains("哈农 第1首"));
        Page.touch(picker.findViewById(R.id.bt_confirm));
        // The default passed here is true, so the assertion passes only if the picker wrote
        // isSelected=false explicitly, not if the extra is missing.
        assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra("isSelected", true));
        Page.handBack(a, picker);
        // The slot keeps its default text, so the track tapped in the first book was dropped when
        // the book was switched.
        assertEquals("第一首\n练习曲", VideoRecordTest.text(a, R.id.tv_exam_content1));
    }

    @Test
    public void backFromThePickerLeavesTheSlotUnchosen() {
        VideoRecordActivity a = VideoRecordTest.certifiedMock(1);
        VideoRecordTest.tap(a);
        SelectMusicActivity picker = pick(a, R.id.cl_content_info1);
        Page.waitFor(() -> !rows(picker).isEmpty());
        Page.touch(picker.findViewById(R.id.tv_tip));
        Page.handBack(a, picker);  // 210，isSelected=false
        assertEquals("第一首\n练习曲", VideoRecordTest.text(a, R.id.tv_exam_content1));
        pick(a, R.id.cl_content_info1);  // 曲目框仍未选：再点又打开选曲页
    }
}
