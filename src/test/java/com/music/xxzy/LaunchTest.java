/*
 * These tests start from the launcher through Page.main and check which page MainActivity loads
 * and when its splash layer hides. pageFinished calls the WebView client's load-finished callback
 * and then advances the paused main looper clock. This lets the 2-second delay be checked on both
 * sides of its boundary. installSettingsOpened scans the started-activity queue for the
 * unknown-sources settings action, which is how a newer server version shows up. The last test
 * sets login state through the bridge on a JavaBridge thread and launches again to see which URL
 * is chosen.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.music.xxzy.web.XLZJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 启动 → MainActivity，选登录页或首页，页面加载完 2 秒后隐藏 fl_sp 并检查更新。 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The login URL is the HOME URL with the enter-page fragment added.
     */
    static final String LOGIN = "https://app.example/static/h5-v2.0.0/index.html#/pages/enter/enter";
    static final String HOME = "https://app.example/static/h5-v2.0.0/index.html";

    /** 像 WebView 那样报告页面加载完成，然后走过 ms 毫秒。 */
    private static void pageFinished(MainActivity main, long ms) {
        WebView web = main.findViewById(R.id.web_view);
        // The last loaded URL is passed as the finished URL, so the callback sees the page the
        // activity really loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Page.idleFor(ms);
    }

    /** 应用已要求打开“安装未知应用”设置（getVersion 答了更新的版本，而本应用还不许安装）。 */
    private static boolean installSettingsOpened() {
        // Consumes queued intents up to and including a match. A later call sees only the
        // remaining intents or ones started afterwards.
        for (Intent next; (next = shadowOf(Page.app()).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launcherOpensMainThatShowsVersionLoadsLoginAndChecksForUpdateAfterThePage() {
        Page.grantAll();
        MainActivity main = Page.main();
        // The version label shown on the splash layer.
        assertEquals("v1.2.8", ((TextView) main.findViewById(R.id.tv_v)).getText().toString());
        assertEquals(LOGIN, Page.lastUrl(main));
        assertNotNull(Page.bridge(main));

        View splash = main.findViewById(R.id.fl_sp);
        // At 1900 ms after the page finishes, the splash is still visible. After 100 ms more it
        // reaches 2000 ms and is gone.
        pageFinished(main, 1900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        Page.idleFor(100);
        assertEquals(View.GONE, splash.getVisibility());
        // 服务器的版本 1.2.9 比 1.2.8 新
        Page.waitFor(() -> {
            // Each poll advances looper time by 100 ms, while waitFor also sleeps real time, so
            // both delayed tasks and the version reply can arrive.
            Page.idleFor(100);
            return installSettingsOpened();
        });
    }

    @Test
    public void onlyTheAppsHostGetsCameraAndStaysInTheWebView() {
        MainActivity main = Page.main();
        // Only the app's own origin is granted the camera.
        assertEquals("deny", Page.askCamera(main, "https://other.example/"));
        assertEquals("grant", Page.askCamera(main, "https://app.example/"));
        // 本应用的页面在 WebView 里打开，别的网站交给系统浏览器
        WebView web = main.findViewById(R.id.web_view);
        // false lets the WebView load the page itself. true means the app handled the URL, here by
        // starting a browser intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MusicListeningTest.request(HOME)));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MusicListeningTest.request("https://other.example/a")));
        Intent browser = shadowOf(Page.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/a", browser.getDataString());
    }

    @Test
    public void homePageOnlyWithTokenAndFutureTimeAndNoUpdateCheckWithoutPermissions() throws InterruptedException {
        XLZJavaScriptInterface b = Page.bridge(Page.main());
        // Seconds since the epoch; now + 3600 is one hour ahead.
        long now = System.currentTimeMillis() / 1000;
        Page.run(() -> {
            b.setUserToken("token-1");
            b.setEffectiveTime(now + 3600);
        });
        // Page.main launches again, so the URL reflects the token and time just stored.
        assertEquals(HOME, Page.lastUrl(Page.main()));

        Page.run(() -> b.setEffectiveTime(now - 1));            // 已过期
        assertEquals(LOGIN, Page.lastUrl(Page.main()));

        Page.run(() -> {
            b.clearUserToken();
            b.setEffectiveTime(now + 3600);
        });
        MainActivity main = Page.main();
        // With the token cleared, a future time alone still leads to the login page.
        assertEquals(LOGIN, Page.lastUrl(main));

        // 没有权限：fl_sp 照样隐藏，但不检查更新
        pageFinished(main, 2000);
        assertEquals(View.GONE, main.findViewById(R.id.fl_sp).getVisibility());
        // The real sleep gives any version request time to answer before the looper is drained, so
        // a missing settings intent is meaningful.
        Thread.sleep(500);
        Page.idleFor(1000);
        assertFalse(installSettingsOpened());
    }
}
