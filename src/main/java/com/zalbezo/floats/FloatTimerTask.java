package com.zalbezo.floats;

import java.util.TimerTask;

/**
 * Docks the float unless it is touched or the timer was stopped.
 */
class FloatTimerTask extends TimerTask {
    private final FloatLayout layout;

    FloatTimerTask(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (!layout.isTouching && !layout.timerStopped) {
            // The timer thread only posts message 1; the docking itself runs on the layout's
            // handler.
            layout.handler.sendEmptyMessage(1);
        }
    }
}
