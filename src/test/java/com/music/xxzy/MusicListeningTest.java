/*
 * Opens the listening screen through the bridge of a freshly launched MainActivity. It checks the
 * screen's WebView, recording buttons, orientation toggle and back key. open runs the bridge call
 * on a JavaBridge thread and then starts whatever activity that call requested. The recording test
 * reads the saved audio file. It expects all of the file's bytes, Base64-encoded without line
 * wraps, inside a JavaScript call to the page. request builds a minimal main-frame GET
 * WebResourceRequest, which LaunchTest also uses.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.music.xxzy.ui.MusicListeningActivity;
import com.music.xxzy.util.Config;
import com.music.xxzy.web.XLZJavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/** 音乐听力——musicListeningExam / musicListeningExamUrl 打开页面，按钮录音交给页面，screenSwitch，返回键。 */
@RunWith(RobolectricTestRunner.class)
public class MusicListeningTest {

    private static final String PAGE = "https://app.example/static/h5/#/pages/yinyuetingli/yinyuetingli";

    /**
     * Launched again before every test by openMain.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        Page.grantAll();
        main = Page.main();
    }

    private MusicListeningActivity open(Runnable js) {
        Page.run(js);
        // Starts the activity the bridge call asked for; the cast requires it to be the listening
        // screen.
        return (MusicListeningActivity) Page.openNext();
    }

    @Test
    public void examLevelPageRecordsWithItsButtonsAndHandsTheAudioToThePage() throws Exception {
        MusicListeningActivity listening = open(() -> Page.bridge(main).musicListeningExam(3));
        // The level is appended as a query after the fragment.
        assertEquals(PAGE + "?exam_level=3", Page.lastUrl(listening));

        listening.findViewById(R.id.bt_start_exam).performClick();
        // 1200 ms of looper time; the file is then expected to hold at least 1200 bytes.
        Page.idleFor(1200);
        listening.findViewById(R.id.bt_stop_exam).performClick();
        Page.idle();

        byte[] audio = Files.readAllBytes(new File(Config.AUDIO_STORAGE_DIR, "musicListening.mp3").toPath());
        assertTrue(audio.length >= 1200);
        // NO_WRAP keeps the Base64 on one line so it fits inside a single-quoted JavaScript
        // string.
        assertEquals("javascript:window.xxzy_music.recordFileHandler('" + Base64.encodeToString(audio, Base64.NO_WRAP) + "')",
                shadowOf((WebView) listening.findViewById(R.id.web_view)).getLastEvaluatedJavascript());
    }

    @Test
    public void urlPageTurnsTheScreenAndBackGoesBackInItsWebView() {
        String url = "https://app.example/static/h5/#/pages/yinyuetingli/yinyuetingli?exam_level=5&paper=2";
        MusicListeningActivity listening = open(() -> Page.bridge(main).musicListeningExamUrl(url));
        assertEquals(url, Page.lastUrl(listening));

        // 该页面自己注册的 xxzy_music 转屏
        XLZJavaScriptInterface bridge = Page.bridge(listening);
        // Each call flips the orientation: landscape first, then back to portrait.
        Page.run(bridge::screenSwitch);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, listening.getRequestedOrientation());
        Page.run(bridge::screenSwitch);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, listening.getRequestedOrientation());

        // 页面里点链接：WebView 交给应用的 WebViewClient，在本页打开；宿主把加载完的页面记进历史
        WebView webView = listening.findViewById(R.id.web_view);
        // Two history entries give the back key a page to return to.
        shadowOf(webView).pushEntryToHistory(url);
        String next = PAGE + "/answer";
        // true means the app took the link and loaded it in this same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(next)));
        assertEquals(next, Page.lastUrl(listening));
        shadowOf(webView).pushEntryToHistory(next);

        // Returns true and leaves the activity open, because the WebView could still go back.
        assertTrue(listening.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(url, webView.getUrl());
        assertFalse(listening.isFinishing());
    }

    @Test
    public void onlyTheAppsHostGetsCameraAndStaysInTheWebView() {
        // 经 web_url 打开的别的网站的页面也拿不到摄像头
        MusicListeningActivity listening = open(() -> Page.bridge(main).musicListeningExamUrl("https://other.example/p"));
        assertEquals("deny", Page.askCamera(listening, "https://other.example/"));
        assertEquals("grant", Page.askCamera(listening, "https://app.example/"));
        // 别的网站的链接交给系统浏览器，本页不变
        WebView webView = listening.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://other.example/a")));
        // The page URL is unchanged; only a browser intent was started.
        assertEquals("https://other.example/p", Page.lastUrl(listening));
        Intent browser = shadowOf(Page.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/a", browser.getDataString());
    }

    /**
     * An anonymous main-frame GET with a user gesture and no headers; only getUrl depends on the
     * argument.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
