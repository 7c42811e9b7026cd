package com.zalbezo.floats;

/**
 * One step of the slide to the edge.
 */
class EdgeSlideRunnable implements Runnable {
    private final FloatLayout layout;

    EdgeSlideRunnable(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Message 2 is the slide step in FloatHandler, so posting it runs the next step.
        layout.handler.sendEmptyMessage(2);
    }
}
