/*
 * Checks that bridge calls and hardware keys control the main screen and the whole app: dialing,
 * turning the screen, the window's input-method flag, finishing, reloading, exiting every live
 * activity, and handling the back, menu and home keys. Each test opens MainActivity through Page
 * and drives the bridge inside Page.run. It then reads the Robolectric shadows for started
 * intents, requested orientation, window flags, finishing state, WebView history and toasts. The
 * two private helpers read the flags that reached the view root and send a key-down, then let
 * queued work run before the asserts.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.music.xxzy.ui.MusicListeningActivity;
import com.music.xxzy.web.XLZJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 网页控制页面和应用（拨号、横竖屏、输入法标志、关闭、刷新、退出、返回/菜单/Home 键）。 */
@RunWith(RobolectricTestRunner.class)
public class PageControlTest {

    /** 窗口管理器那边（ViewRootImpl）收到的窗口标志里有没有 FLAG_ALT_FOCUSABLE_IM。 */
    private static boolean altFocusableIm(Activity activity) {
        // A set bit makes the AND non-zero, so the method returns true only while the window
        // really carries the alt-focusable flag.
        return (activity.getWindow().getDecorView().getViewRootImpl().getWindowFlags()
                & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0;
    }

    private static void pressKey(Activity activity, int keyCode) {
        // Only ACTION_DOWN is sent with no ACTION_UP, so every key test here passes only if the
        // activity reacts on key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Page.idle();
    }

    @Test
    public void callPhoneOpensDialerWithNumber() {
        MainActivity main = Page.main();
        Page.run(() -> Page.bridge(main).callPhone("4008008888"));
        Intent dial = shadowOf(Page.app()).getNextStartedActivity();
        // ACTION_DIAL opens the dial pad with the number filled in and does not place the call;
        // the data must be the number prefixed with tel:.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());
    }

    @Test
    public void screenSwitchTurnsToLandscapeAndBack() {
        MainActivity main = Page.main();
        XLZJavaScriptInterface js = Page.bridge(main);
        // screenSwitch toggles, so call order matters: the first call must give landscape and the
        // second must give portrait.
        Page.run(js::screenSwitch);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        Page.run(js::screenSwitch);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void addAndClearFlagSetAltFocusableImOnWindow() {
        MainActivity main = Page.main();
        XLZJavaScriptInterface js = Page.bridge(main);
        // Checking after each call proves that getClearFlag really removes the flag from the
        // window, not just that getAddFlag sets it.
        Page.run(js::getAddFlag);
        assertTrue(altFocusableIm(main));
        Page.run(js::getClearFlag);
        assertFalse(altFocusableIm(main));
    }

    @Test
    public void finishWebFinishesScreen() {
        MainActivity main = Page.main();
        Page.run(Page.bridge(main)::finishWeb);
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(shadows = UiThreadWebView.class)
    public void refreshPagerReloadsPageWithReloadFlag() {
        MainActivity main = Page.main();
        // With UiThreadWebView installed, loadUrl throws unless it is called on the main looper,
        // so this passes only if the bridge posts the reload to the UI thread; the expected URL is
        // the entry route with the reload query flag.
        Page.run(Page.bridge(main)::refreshPager);
        assertEquals("https://app.example/static/h5-v2.0.0/index.html#/pages/enter/enter?isReLoad=1", Page.lastUrl(main));
    }

    @Test
    public void exitAppFinishesEveryLiveActivity() {
        MainActivity main = Page.main();
        // musicListeningExam(1) starts MusicListeningActivity and openNext creates it, so two
        // activities are live and exitAPP called from the second must also finish the first.
        Page.run(() -> Page.bridge(main).musicListeningExam(1));
        Activity listening = Page.openNext();
        assertTrue(listening instanceof MusicListeningActivity);
        Page.run(Page.bridge(listening)::exitAPP);
        assertTrue(main.isFinishing());
        assertTrue(listening.isFinishing());
    }

    @Test
    public void backGoesBackInWebElseAsksToPressAgain() {
        Page.grantAll();
        MainActivity main = Page.main();
        // Robolectric 的 System.currentTimeMillis 从开机算起；手机上早已过了 2 秒
        Page.idleFor(2000);
        WebView web = main.findViewById(R.id.web_view);
        // Two history entries give the WebView a page to go back to, so the first back press must
        // call goBack and show no toast.
        shadowOf(web).pushEntryToHistory("https://app.example/static/h5-v2.0.0/index.html");
        shadowOf(web).pushEntryToHistory("https://app.example/static/h5-v2.0.0/index.html#/pages/mine/mine");
        pressKey(main, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        // 网页退无可退：提示再按一次（2 秒内再按会 System.exit，这里不按）
        pressKey(main, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuKeyLeavesApp() {
        MainActivity main = Page.main();
        // Unlike the back key, the menu key finishes the main screen at once, with no second
        // press.
        pressKey(main, KeyEvent.KEYCODE_MENU);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeKeyBroadcastLeavesAppOtherReasonsDoNot() {
        MainActivity main = Page.main();
        // The same Intent object is reused, and putExtra overwrites "reason", so the second
        // broadcast carries only homekey.
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        Page.app().sendBroadcast(close.putExtra("reason", "recentapps"));
        // Idling after each broadcast lets the registered receiver run before the finishing state
        // is checked; recentapps must leave the screen alive and only homekey finishes it.
        Page.idle();
        assertFalse(main.isFinishing());
        Page.app().sendBroadcast(close.putExtra("reason", "homekey"));
        Page.idle();
        assertTrue(main.isFinishing());
    }
}
