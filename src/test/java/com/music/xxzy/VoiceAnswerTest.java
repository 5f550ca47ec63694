/*
 * Drives the voice-answer bridge calls on the main page under Robolectric. A stopRecord with
 * nothing recording must evaluate no JavaScript and leave no joined file. Then startRecord,
 * Page.idleFor(1500) and stopRecord must leave musicListening2.mp3 in AUDIO_STORAGE_DIR2 and pass
 * its whole content to the page as one NO_WRAP Base64 argument.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.music.xxzy.util.Config;
import com.music.xxzy.web.XLZJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** 首页语音答题——startRecord / stopRecord → 拼接的录音文件 → base64 → window.xxzy_music.recordFileHandler。 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAnswerTest {

    @Test
    public void recordingReachesThePageAsBase64AndAStrayStopDoesNothing() throws Exception {
        Page.grantAll();
        MainActivity main = Page.main();
        XLZJavaScriptInterface bridge = Page.bridge(main);
        WebView webView = main.findViewById(R.id.web_view);
        File joined = new File(Config.AUDIO_STORAGE_DIR2, "musicListening2.mp3");
        joined.delete();  // 同一进程里别的测试可能留下过

        // 没在录音时 stopRecord 什么也不做
        Page.run(bridge::stopRecord);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(joined.exists());

        Page.run(bridge::startRecord);
        Page.idleFor(1500);
        Page.run(bridge::stopRecord);

        byte[] audio = Files.readAllBytes(joined.toPath());
        assertTrue(audio.length >= 1500);  // 录了约 1.5 秒的数据
        // The expected script is rebuilt from the file's own bytes, so the page must get exactly
        // what was written. NO_WRAP matters because line-wrapped Base64 would put newlines inside
        // the single-quoted JavaScript string.
        assertEquals("javascript:window.xxzy_music.recordFileHandler('" + Base64.encodeToString(audio, Base64.NO_WRAP) + "')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
