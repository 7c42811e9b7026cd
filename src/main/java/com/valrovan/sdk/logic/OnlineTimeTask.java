package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Online-time heartbeat on the main thread: every alive seconds of play it tells the listener the
 * seconds played since its last call; time while paused (game in background) does not count.
 */
public class OnlineTimeTask {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static OnlineTimeManager.TimeoutListener sListener;
    private static long sIntervalMs;
    private static long sSince;
    private static long sCounted;
    private static boolean sPaused;

    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // sCounted holds play before the last pause, and now minus sSince is play since the
            // resume. For example, 40 s, then a pause, then 20 s gives 60 000 ms.
            long online = sCounted + now - sSince;
            sCounted = 0;
            sSince = now;
            // Rescheduled before the listener runs, so a listener that calls exit() also cancels
            // this next tick.
            sHandler.postDelayed(this, sIntervalMs);
            // Integer division drops the remainder, which is not carried over.
            sListener.uploadTime(online / 1000);
        }
    };

    /** Starts (or restarts) the heartbeat; alive is the interval in seconds. */
    public static void start(Context context, long alive, OnlineTimeManager.TimeoutListener listener) {
        // exit comes first so a restart never leaves two ticks posted. An alive of 0 or less
        // leaves the heartbeat stopped.
        exit();
        if (alive <= 0) {
            return;
        }
        sListener = listener;
        sIntervalMs = alive * 1000;
        sSince = SystemClock.elapsedRealtime();
        sCounted = 0;
        sPaused = false;
        sHandler.postDelayed(sTick, sIntervalMs);
    }

    public static void pause() {
        if (sListener != null && !sPaused) {
            sCounted += SystemClock.elapsedRealtime() - sSince;
            sHandler.removeCallbacks(sTick);
            sPaused = true;
        }
    }

    public static void resume() {
        if (sListener != null && sPaused) {
            sSince = SystemClock.elapsedRealtime();
            // Only the rest of the interval is waited. With 40 s of 60 counted, the tick fires 20
            // s after resume, or at once if the interval is already over.
            sHandler.postDelayed(sTick, Math.max(0, sIntervalMs - sCounted));
            sPaused = false;
        }
    }

    public static void exit() {
        sHandler.removeCallbacks(sTick);
        sListener = null;
    }
}
