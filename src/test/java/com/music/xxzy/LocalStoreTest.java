/*
 * Exercises the bridge's controlDAO operation codes, together with localDAO and getVideoNum,
 * against the local greenDAO store. Each call is made from a JavaBridge thread, as the page would
 * make it. The class runs with the UiThreadWebView shadow, and the JavaScript the bridge evaluates
 * is read back through the WebView's shadow. Code 6 switches on greenDAO's static SQL logging
 * flags. The @After method resets those flags after every test.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.music.xxzy.web.XLZJavaScriptInterface;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 网页通过 controlDAO / localDAO / getVideoNum 使用本地库。 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class LocalStoreTest {

    @After
    public void debugOff() {
        // These flags are static on QueryBuilder and would otherwise stay on for later tests in
        // the same JVM.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }

    private static String local(XLZJavaScriptInterface b, long id) {
        // Yields the stored JSON, or an empty string when the row is absent, as the checks after
        // the deletes show.
        return Page.call(() -> b.localDAO(id));
    }

    @Test
    public void controlDAOInsertsUpdatesHandsToThePageAndDeletes() {
        MainActivity main = Page.main();
        XLZJavaScriptInterface b = Page.bridge(main);
        WebView web = main.findViewById(R.id.web_view);

        Page.run(() -> b.controlDAO(1, "{\"a\":1}", 1));      // 1 插入
        assertEquals("{\"a\":1}", local(b, 1));
        Page.run(() -> b.controlDAO(1, "{\"a\":2}", 3));      // 3 已有 → 修改
        Page.run(() -> b.controlDAO(2, "{\"b\":1}", 3));      // 3 没有 → 插入
        assertEquals("{\"a\":2}", local(b, 1));
        assertEquals("{\"b\":1}", local(b, 2));

        Page.run(() -> b.controlDAO(9, "", 4));               // 4 读不存在的行：不调网页
        // null shows that reading a missing row evaluated no JavaScript at all.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        Page.run(() -> b.controlDAO(1, "", 4));               // 4 读：值交给网页的 getSQLiteData（在 UI 线程上）
        assertEquals("javascript:getSQLiteData({\"a\":2})", shadowOf(web).getLastEvaluatedJavascript());

        Page.run(() -> b.controlDAO(1, "", 2));               // 2 删除一条
        assertEquals("", local(b, 1));
        assertEquals("{\"b\":1}", local(b, 2));
        Page.run(() -> b.controlDAO(0, "", 5));               // 5 全部删除
        assertEquals("", local(b, 2));

        Page.run(() -> b.controlDAO(0, "", 6));               // 6 调试：打印 SQL
        // Both static flags must be on after code 6.
        assertTrue(QueryBuilder.LOG_SQL && QueryBuilder.LOG_VALUES);
    }

    @Test
    public void getVideoNumCountsTheTakesStoredUnderTheExamNumber() {
        XLZJavaScriptInterface b = Page.bridge(Page.main());
        String takes = "{\"exam_no\":\"20240001\",\"songListBeans\":["
                + "{\"songName\":\"曲目一\",\"songVideoBeans\":[{\"index\":1},{\"index\":2}]},"
                + "{\"songName\":\"曲目二\",\"songVideoBeans\":[{\"index\":1}]},"
                + "{\"songName\":\"曲目三\"}]}";
        Page.run(() -> b.controlDAO(20240001L, takes, 3));
        // 3 counts the takes across all songs: two in the first song, one in the second, and none
        // where songVideoBeans is absent.
        assertEquals(3, (int) Page.call(() -> b.getVideoNum("20240001", "11")));
        // A different exam number finds no row and counts 0.
        assertEquals(0, (int) Page.call(() -> b.getVideoNum("20240002", "11")));
    }
}
