/*
 * Checks that values the page writes through the bridge, and the photo passed to
 * sendImageBase64Url, survive opening a fresh MainActivity. It also checks that clearUserToken
 * empties the token for later starts. The first two reads pin the defaults before anything is set.
 * Every later read goes through a new bridge on a new main screen, so only stored values can
 * satisfy it.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;

import com.music.xxzy.web.XLZJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 网页设置和读取的会话值存在 "zuo_ka" 里，重新启动后仍在。 */
@RunWith(RobolectricTestRunner.class)
public class SessionValuesTest {

    @Test
    public void valuesSetByThePageAreReadBackAfterANewStart() {
        MainActivity main = Page.main();
        XLZJavaScriptInterface b = Page.bridge(main);
        assertEquals("csTestNo", Page.call(b::getUserExamNo));
        assertEquals(128, (int) Page.call(b::getVersionCode));
        Page.run(() -> {
            b.setUserId("5001");
            b.setIdCard("110101201001011234");
            b.setUserExamNo("20240001");
            b.setUserToken("token-1");
            b.setEffectiveTime(4102444800L);
            b.setUserName("张小明");
        });
        // This is called directly on the activity, not through the bridge or Page.run.
        main.sendImageBase64Url("iVBORw0K");  // 拍照流程最后一步存下的照片

        XLZJavaScriptInterface again = Page.bridge(Page.main());
        assertEquals("5001", Page.call(again::getUserId));
        assertEquals("110101201001011234", Page.call(again::getIdCard));
        assertEquals("20240001", Page.call(again::getUserExamNo));
        assertEquals("token-1", Page.call(again::getUserToken));
        assertEquals(4102444800L, (long) Page.call(again::getEffectiveTime));
        assertEquals("张小明", Page.call(again::getUserName));
        // The stored base64 comes back prefixed with data:image/png;base64, and URL-encoded, so
        // ':' becomes %3A, '/' %2F, ';' %3B and ',' %2C.
        assertEquals("data%3Aimage%2Fpng%3Bbase64%2CiVBORw0K", Page.call(again::getImageBase64));

        Page.run(again::clearUserToken);
        // The token is read through yet another fresh start, so the cleared value must be stored
        // and not just held in memory.
        assertEquals("", Page.call(Page.bridge(Page.main())::getUserToken));
    }
}
