package com.priradex.ane.fun;

/**
 * Implemented by the game (a Unity proxy) and handed to VideoPlayer, which calls it once when the
 * movie ends.
 */
public interface EventListener {
    /**
     * Runs on the UI thread, also after a failed or skipped movie.
     */
    void onComplete();
}
