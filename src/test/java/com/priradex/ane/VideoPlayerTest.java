/*
 * Robolectric tests for NAPI's movie calls, with Robolectric's ShadowMediaPlayer decoding a 2000
 * ms file. A movie is shown as a full-size SurfaceView on top of the activity's content, ends when
 * its length runs out or, unless taps are ignored, on a tap, then removes its view and calls the
 * listener once.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.priradex.ane.fun.EventListener;
import com.priradex.ane.fun.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Job 15: movies, with Robolectric's media player as the decoder. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String MOVIE = "/sdcard/intro.mp4";

    private NPlayerActivity activity;
    private ViewGroup content;
    private int ends;
    /**
     * Counts how many times a movie reports its end.
     */
    private final EventListener listener = () -> ends++;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // The media info gives the file a length of 2000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static void play(long millis) {
        // Advances the main looper's clock, which is where the shadow player schedules its
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View movieView() {
        // The movie view is added last, so it sits above the game view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void movieCalledFromAnyThreadPlaysOverTheGameUntilItsEnd() throws Exception {
        // Even when called from a worker thread, isMoviePlaying is already true once the call
        // returns.
        Thread game = new Thread(() -> NAPI.playMovie(MOVIE, false, listener));
        game.start();
        game.join();
        assertTrue(NAPI.isMoviePlaying());
        play(1000);
        assertTrue(movieView() instanceof SurfaceView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, movieView().getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, movieView().getLayoutParams().height);
        assertTrue(NAPI.isMoviePlaying());
        // 1000 + 1500 = 2500 ms passes the 2000 ms length, so the movie ends, the listener runs
        // once and its view is removed, leaving one child.
        play(1500);
        assertFalse(NAPI.isMoviePlaying());
        assertEquals(1, ends);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void loopGoesOnUntilATapStopsIt() {
        NAPI.playMovie(MOVIE, true, listener);
        // 7000 ms is three and a half lengths, yet a looping movie is still playing and has
        // reported no end.
        play(7000);
        assertTrue(NAPI.isMoviePlaying());
        assertEquals(0, ends);
        // A tap stops the loop and reports one end; further time adds no more.
        movieView().performClick();
        assertFalse(NAPI.isMoviePlaying());
        assertEquals(1, ends);
        play(7000);
        assertEquals(1, ends);
    }

    @Test
    public void splashIgnoresTapsAndAFileThatCannotPlayEndsAtOnce() {
        // This call ignores taps, so the movie plays out its full 2000 ms.
        VideoPlayer.Play(activity, MOVIE, false, null, false);
        play(500);
        movieView().performClick();
        assertTrue(NAPI.isMoviePlaying());
        play(2000);
        assertFalse(NAPI.isMoviePlaying());

        // A data source that throws ends playback at once: the listener runs once and the movie
        // view is gone.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IOException("bad file"));
        NAPI.playMovie("/sdcard/broken.mp4", false, listener);
        play(0);
        assertFalse(NAPI.isMoviePlaying());
        assertEquals(1, ends);
        assertEquals(1, content.getChildCount());
    }
}
