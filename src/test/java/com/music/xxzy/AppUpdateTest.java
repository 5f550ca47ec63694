/*
 * Checks the in-app update flow against StubServer. Two seconds after the web page finishes
 * loading, the app checks the latest version. When that version is newer, the app downloads the
 * apk into the external cache directory behind a horizontal progress dialog and hands it to the
 * system installer. Other cases cover numeric version comparison per part, a failing download, an
 * equal version and the detour through the unknown-sources settings.
 */
package com.music.xxzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lzy.okgo.OkGo;
import com.music.update_app.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.StubServer;

/** 页面加载完 2 秒后查版本，有新版就下载 apk。 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    // data.json 里 files/xxzy.apk 的内容
    private static final byte[] APK = Base64.getDecoder().decode("UEsFBgAAAAAAAAAAAAAAAAAAAAAAAA==");

    /**
     * Clears the version override so a later test does not inherit it.
     */
    @After
    public void resetServer() {
        StubServer.latestVersion = null;
    }

    /** 宿主启动应用，网页加载完，过 2 秒闪屏收起并查版本；等 getVersion 的回答回到主线程。 */
    private MainActivity launchAndFinishPage(boolean installAllowed) {
        Page.grantAll();
        shadowOf(Page.app().getPackageManager()).setCanRequestPackageInstalls(installAllowed);
        // Binding DownloadService returns the binder of a real service instance, so the app's
        // bindService call gets a working connection.
        shadowOf(Page.app()).setComponentNameAndServiceForBindService(new ComponentName(Page.app(), DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        MainActivity main = Page.main();
        WebView web = main.findViewById(R.id.web_view);
        // The test fires onPageFinished by hand, with the URL the activity last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, Page.lastUrl(main));  // WebView 报告页面加载完
        // Moves past the two-second delay. The wait below lets the version request finish before
        // idle delivers its callback on the main thread.
        Page.idleFor(2000);
        Page.waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        Page.idle();
        return main;
    }

    private static Intent nextSystemScreen() {
        // Skips explicit intents, which name an app component, and returns the first implicit one,
        // i.e. a system screen; every entry read is consumed.
        for (Intent next; (next = shadowOf(Page.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                return next;
            }
        }
        return null;
    }

    private static void assertApkDownloaded(MainActivity main) throws Exception {
        File apk = new File(main.getExternalCacheDir(), "xxzy.apk");
        // A latest dialog that is no longer showing means the download has ended.
        Page.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(dialog).getProgressStyle());
        assertEquals("正在下载最新版本湘音在线", shadowOf(dialog).getMessage().toString());
        assertEquals(100, dialog.getProgress());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // 下载完交给系统安装
        Intent install = nextSystemScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void newerVersionDownloadsApkIntoCacheWithProgressDialog() throws Exception {
        MainActivity main = launchAndFinishPage(true);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.fl_sp).getVisibility());
        assertApkDownloaded(main);
    }

    @Test
    public void versionsCompareByNumberPerPart() throws Exception {
        // Compared as numbers part by part, 1.2.10 is newer than 1.2.8; compared as plain strings
        // it would sort lower and nothing would download.
        StubServer.latestVersion = "1.2.10";  // 10 > 8
        assertApkDownloaded(launchAndFinishPage(true));
    }

    @Test
    public void failedDownloadClosesProgressDialog() {
        // 缓存目录里同名的文件夹让 apk 写不进去，下载失败
        assertTrue(new File(Page.app().getExternalCacheDir(), "xxzy.apk").mkdirs());
        launchAndFinishPage(true);
        Page.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionDownloadsNothing() {
        StubServer.latestVersion = "1.2.8";
        MainActivity main = launchAndFinishPage(true);
        // No dialog at all shows that the download never started.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(main.getExternalCacheDir(), "xxzy.apk").exists());
    }

    @Test
    public void installNotAllowedOpensUnknownSourcesSettingsThenDownloadsOnResume() throws Exception {
        MainActivity main = launchAndFinishPage(false);
        Page.idleFor(500);
        Intent settings = nextSystemScreen();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings screen opens for this package, and no apk is fetched until permission is
        // given.
        assertEquals("package:com.music.xxzy", settings.getDataString());
        assertFalse(new File(main.getExternalCacheDir(), "xxzy.apk").exists());
        // 用户在设置里允许后回到应用
        shadowOf(Page.app().getPackageManager()).setCanRequestPackageInstalls(true);
        // Pause and resume act out the return from settings; the resume path must then start the
        // download.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertApkDownloaded(main);
    }
}
