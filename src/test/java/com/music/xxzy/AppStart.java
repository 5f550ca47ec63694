/*
 * Drives the app inside Robolectric the way a launcher would. It starts the launcher activity,
 * runs the queued main-thread work, then keeps opening whatever activity Page.openNext returns
 * until that returns null. describe prints the visible view tree of the final screen, one line per
 * view with class, id name, text and WebView URL. showScreen prints this tree for the launched
 * app.
 */
package com.music.xxzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * 启动命令（README）：在 Robolectric（这里的宿主）里像点桌面图标那样启动应用，打印屏幕上显示的内容。
 * 只扮演宿主：启动桌面入口，跑完排队的工作，再打开应用要求打开的下一个 Activity。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** 启动桌面入口 Activity，一直跟到应用停下来的那个屏幕。 */
    public static Activity launch() {
        StubServer.start();
        // 新进程里 FileProvider 的路径缓存是空的；Robolectric 的各个测试共用这个静态缓存，而每个测试的目录不同
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity that matches the launcher intent; get(0) throws if the manifest
        // declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = start(intent);
        for (Activity next; (next = Page.openNext()) != null; ) {
            activity = next;
        }
        return activity;
    }

    /** 宿主打开一个 Activity，并让它排队的工作跑完。 */
    public static Activity start(Intent intent) {
        try {
            // Needs an explicit intent: a null component throws before Robolectric is reached.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // idle runs everything already posted; idleFor then advances the clock 500 ms so short
            // delayed posts run too.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 屏幕上的内容：每个可见的 View 一行（类名、id、文字，WebView 的网址）。 */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), "  ", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Returning here skips the whole subtree of an invisible or gone view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                // Ids without a resource entry, such as generated ones, fall back to the raw
                // number.
                out.append(" #").append(view.getId());
            }
        }
        // Empty text is left out, so blank TextViews show only their class and id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            // Shows the URL that Robolectric's WebView shadow recorded as last loaded.
            out.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void showScreen() {
        System.out.println(describe(launch()));
    }
}
