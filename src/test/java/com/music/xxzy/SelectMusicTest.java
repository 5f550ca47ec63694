package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.xxzy.ui.SelectMusicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** 选教材和曲目：SelectMusicActivity 按 VideoRecordActivity 给的 extras 打开，书和题目来自服务器。 */
@RunWith(RobolectricTestRunner.class)
public class SelectMusicTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** VideoRecordActivity 选曲时给的 extras（level_num 是 Integer，按 Serializable 放入）。 */
    private static Intent pick(int specialId, Integer level, int contentCount, String musicIds) {
        return new Intent(Page.app(), SelectMusicActivity.class)
                .putExtra("contentCount", contentCount)
                .putExtra("special_id", specialId)
                .putExtra("level_num", level)
                .putExtra("isSpecialSong", false)
                .putExtra("musicIds", musicIds)
                .putExtra("book_id", -1);
    }

    /** 曲目列表显示的各行文字（第 0 行是题目标题）。 */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.classify_morelist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_music_name)).getText().toString());
        }
        return rows;
    }

    /** 等书架出现后点第 position 本书。 */
    private static void tapBook(Activity activity, int position) {
        RecyclerView books = activity.findViewById(R.id.classify_mainlist);
        Page.waitFor(() -> books.getChildCount() > position);
        books.getChildAt(position).performClick();
    }

    @Test
    public void tappedBookShowsItsTracksAndConfirmReturnsTheTrack() {
        // 声乐 1级 有两本书；本题已选过 221，不再列出
        Activity activity = AppStart.start(pick(16, 1, 0, "221,"));
        tapBook(activity, 1);
        ListView list = activity.findViewById(R.id.classify_morelist);
        Page.waitFor(() -> list.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_more).getVisibility());
        assertEquals(Arrays.asList("自选歌曲", "绣金匾"), rows(activity));

        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.bt_confirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(210, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertTrue(result.getBooleanExtra("isSelected", false));
        assertEquals("绣金匾", result.getStringExtra("musicName"));
        assertEquals(222, result.getIntExtra("musicId", 0));
        assertEquals(2021, result.getIntExtra("question_id", 0));
        assertEquals(202, result.getIntExtra("book_id", 0));
        assertEquals("", result.getStringExtra("question_pic"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookOnlyPickReturnsTheTappedBookUnder211() {
        Intent intent = new Intent(Page.app(), SelectMusicActivity.class)
                .putExtra("contentCount", 0)
                .putExtra("special_id", 16)
                .putExtra("level_num", (Integer) 2)
                .putExtra("isSpecialSong", false)
                .putExtra("isSelectBookOnly", true);
        Activity activity = AppStart.start(intent);
        tapBook(activity, 1);
        assertEquals(211, shadowOf(activity).getResultCode());
        assertEquals(202, shadowOf(activity).getResultIntent().getIntExtra("book_id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleBookShowsTracksAtOnceAndBackCancels() {
        // 钢琴 2级 只有一本书，第二题是乐曲
        Activity activity = AppStart.start(pick(3, 2, 1, ""));
        ListView list = activity.findViewById(R.id.classify_morelist);
        Page.waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("乐曲", "小奏鸣曲 Op.36 No.1", "牧童短笛"), rows(activity));
        assertEquals("钢琴考级教程\n(第一册)", ((TextView) activity.findViewById(R.id.item_text)).getText().toString());

        activity.findViewById(R.id.tv_tip).performClick();
        assertEquals(210, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("isSelected", true));
        assertEquals(1, result.getIntExtra("contentCount", 0));
        assertTrue(activity.isFinishing());
    }
}
