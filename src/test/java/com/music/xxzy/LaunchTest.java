package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherHandsOnToMainActivityShowingVersionAndLoginPage() {
        MainActivity main = (MainActivity) AppStart.launch();
        assertEquals("v1.2.8", ((TextView) main.findViewById(R.id.tv_v)).getText().toString());
        assertEquals("https://app.example/static/h5-v2.0.0/index.html#/pages/enter/enter",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
