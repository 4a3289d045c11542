/*
 * Shows a full-screen SurfaceView over the activity, prepares a MediaPlayer on the given file
 * asynchronously, starts it once prepared and draws into the surface once that exists. Completion,
 * an error, a tap when skippable, or a failure to open the file all end in close(). close()
 * releases the player, removes the view, clears the static playing flag and calls the listener,
 * and the closed flag makes it act only the first time.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plays a movie file full screen over the game with a MediaPlayer on a SurfaceView, and tells the
 * listener once when it ends, fails or is skipped.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "ANEX";
    /**
     * Every instance shares this flag. It is set before the player is even built, so
     * isMoviePlaying() reports true right after Play() returns, and it is cleared only in close().
     */
    private static boolean playing = false;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final SurfaceView surfaceView;
    private final EventListener listener;
    private boolean closed = false;

    public static boolean isMoviePlaying() {
        return playing;
    }

    /**
     * Runs on the UI thread whatever thread calls. loop starts the movie over at its end until it is
     * stopped; skippable lets a tap stop it.
     */
    public static void Play(final Activity activity, final String path, final boolean loop,
                            final EventListener listener, final boolean skippable) {
        playing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new VideoPlayer(activity, path, loop, listener, skippable);
            }
        });
    }

    private VideoPlayer(Activity activity, String path, boolean loop, EventListener listener, boolean skippable) {
        this.listener = listener;
        surfaceView = new SurfaceView(activity);
        // Puts the video surface above the activity's other surfaces, so the movie covers the
        // game.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().addCallback(this);
        if (skippable) {
            surfaceView.setOnClickListener(this);
        }
        activity.addContentView(surfaceView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // While looping, MediaPlayer does not call onCompletion at the end, so only a tap or an
        // error ends the movie.
        mediaPlayer.setLooping(loop);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "can't play " + path, e);
            // A bad path or unreadable file closes at once, so the view is removed and the
            // listener still gets onComplete.
            close();
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        mediaPlayer.release();
        ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        playing = false;
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        close();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        close();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
