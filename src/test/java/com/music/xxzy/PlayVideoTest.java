/*
 * Checks that PlayViewActivity plays the file named by the videoFilePath extra and shows a toast
 * when playback ends, and that an empty path leaves the player untouched. open() starts the
 * activity through AppStart with that extra and returns the shadow of its VideoView. The tests
 * inspect the path, state and completion listener recorded on that shadow.
 */
package com.music.xxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.music.xxzy.ui.PlayViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** 回放：PlayViewActivity 播放 videoFilePath 指的文件。 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    private static ShadowVideoView open(String path) {
        Activity activity = AppStart.start(new Intent(Page.app(), PlayViewActivity.class).putExtra("videoFilePath", path));
        return shadowOf((VideoView) activity.findViewById(R.id.player_view));
    }

    @Test
    public void recordedFilePlaysAndEndShowsPlaybackComplete() throws Exception {
        File take = new File(Page.app().getExternalFilesDir(null), "take_1.mp4");
        // Only the file's existence and path are checked, so a few bytes of content are enough.
        Files.write(take.toPath(), new byte[] {0, 0, 0, 24});
        ShadowVideoView video = open(take.getAbsolutePath());
        assertEquals(take.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The completion callback is fired by hand with a null player, so the listener must not
        // use its argument; idling then lets the toast appear.
        video.getOnCompletionListener().onCompletion(null);
        Page.idle();
        assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPathPlaysNothing() {
        ShadowVideoView video = open("");
        // With an empty path, no path, no START state and no completion listener are set, so the
        // activity skips player setup altogether.
        assertNull(video.getVideoPath());
        assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(video.getOnCompletionListener());
    }
}
