/*
 * Static helpers shared by the tests; the class has no fields and cannot be instantiated. call and
 * run imitate page JavaScript by running on a separate thread named JavaBridge and waiting up to
 * 10 seconds. They rethrow any exception from that thread and then idle the main looper, so work
 * the call posted has run before the test continues. idle and idleFor drive Robolectric's paused
 * main looper, while waitFor mixes idling with real sleeps for network and background results.
 * nextStarted, openNext and openForResult take intents from the shadow application's or caller's
 * started-intent queue and pass them to AppStart.start, so each intent is consumed once.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.music.xxzy.web.XLZJavaScriptInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** 测试里扮演宿主和网页的部分：启动应用、拿到应用注册的 xxzy_music 对象、像网页那样在 JavaBridge 线程上调用它。 */
public final class Page {

    private Page() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 应用要用的权限都已授予（像用户点了允许）。 */
    public static void grantAll() {
        // Covers camera, microphone, storage and phone state. Tests that skip this call run
        // without any of them.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** 从桌面图标启动，停在 MainActivity。 */
    public static MainActivity main() {
        // The cast requires the launch to end on MainActivity.
        return (MainActivity) AppStart.launch();
    }

    /** 应用自己注册在 WebView 上的 xxzy_music 对象。 */
    public static XLZJavaScriptInterface bridge(Activity activity) {
        // Looks up the object by the name it was registered under on the activity's web_view.
        return (XLZJavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.web_view))
                .getJavascriptInterface("xxzy_music");
    }

    public static String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** 像 WebView 那样把 origin 处页面要摄像头的请求交给应用的 WebChromeClient；答 "grant" 或 "deny"。 */
    public static String askCamera(Activity activity, String origin) {
        // The one-element array lets the anonymous request record the answer. It stays null if the
        // client neither grants nor denies during the call.
        String[] answer = {null};
        shadowOf((WebView) activity.findViewById(R.id.web_view)).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            public String[] getResources() {
                // Only video capture is requested.
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                answer[0] = "grant";
            }

            public void deny() {
                answer[0] = "deny";
            }
        });
        return answer[0];
    }

    /** 像网页的 JavaScript 那样调用：在 JavaBridge 线程上运行，然后让主线程排队的工作跑完。 */
    public static <T> T call(Callable<T> js) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Named like the WebView's bridge thread, so code that checks it is off the main thread
        // behaves as it would in the app.
        Thread bridge = new Thread(() -> {
            try {
                result.set(js.call());
            } catch (Exception e) {
                error.set(e);
            }
        }, "JavaBridge");
        bridge.start();
        try {
            // The timed join does not fail on its own. If the thread is still running after 10 s,
            // the method carries on with whatever result has been set.
            bridge.join(10000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            // Only Exceptions are captured. An Error thrown in js, such as a failed assertion,
            // ends the thread without reaching this check.
            throw new IllegalStateException(error.get());
        }
        // Runs the work the call posted to the main thread, for example evaluateJavascript or a
        // startActivity.
        idle();
        return result.get();
    }

    public static void run(Runnable js) {
        // Adapts a Runnable so it shares the threading and rethrow behavior of call.
        call(() -> {
            js.run();
            return null;
        });
    }

    public static void idle() {
        // Runs every task that is due now on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the looper clock by millis, running each delayed task that falls due along the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 等网络或后台线程的结果回到主线程（最多 10 秒）。 */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Each round checks, idles and then sleeps 20 ms of real time, so results posted from
        // other threads get handled between checks.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 应用下一个要求打开的本应用 Activity（没有则 null；系统的界面如权限请求不算）。 */
    public static Intent nextStarted() {
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as settings or permission screens, are skipped and
            // removed from the queue.
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** 像手指那样点 view：在它的中心按下、抬起，经它所在窗口的根 View 分发。 */
    public static void touch(View view) {
        idleFor(20);  // 先让界面按最新的状态排好
        int[] at = new int[2];
        // Window coordinates match what the root view's dispatchTouchEvent expects.
        view.getLocationInWindow(at);
        assertTrue("not on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // The centre of the view, for example (100 + 80 / 2, 300 + 40 / 2) = (140, 320) for an 80
        // × 40 view at (100, 300).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time; the up event is stamped 50 ms later.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);  // 列表行在按下状态显示过后才算点中
    }

    /** 宿主打开 caller 用 startActivityForResult(…, requestCode) 要求打开的 Activity。 */
    public static Activity openForResult(Activity caller, int requestCode) {
        idle();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // Fails if the caller started the activity with a different request code.
        assertEquals(requestCode, request.requestCode);
        return AppStart.start(request.intent);
    }

    /** done 结束后，宿主把它的结果交回打开它的 caller。 */
    public static void handBack(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // Passes the finished activity's result code and data to the caller, as the system would.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** 宿主打开应用要求打开的下一个 Activity。 */
    public static Activity openNext() {
        Intent next = nextStarted();
        // Returns null when nothing of the app's own was started, instead of starting anything.
        return next == null ? null : AppStart.start(next);
    }
}
