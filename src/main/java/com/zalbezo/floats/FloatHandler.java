/*
 * Runs the float's messages on the given looper. Message 1 sets the point and slide-back flags and
 * plays the slide-in animation toward the float's edge. Message 2 moves the window one frame of
 * the edge slide and reschedules itself every 16 ms; when done, it restarts the docking timer.
 * Message 3 marks the float new.
 */
package com.zalbezo.floats;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The float's messages: 1 docks and half-hides it, 2 steps the edge slide, 3 marks it new.
 */
class FloatHandler extends Handler {
    private final FloatLayout layout;
    private int totalFrames;

    FloatHandler(FloatLayout layout, Looper looper) {
        super(looper);
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                layout.showPoint = true;
                layout.pendingSlideBack = true;
                layout.mainButton.startAnimation(layout.isRightSide ? layout.slideInRight : layout.slideInLeft);
                break;
            case 2:
                // This fires when the step counter is exactly one past the previous frame count,
                // which is the message right after the last frame that moved.
                if (layout.animStep == totalFrames + 1) {
                    layout.clickEnabled = true;
                }
                // The frame count scales with distance. For example, edgeMargin 20, slideDistance
                // 300 and screenWidth 1080 give 20 × 2 × 300 / 1080 = 11 frames after the int
                // cast.
                totalFrames = (int) (layout.edgeMargin * 2 * Math.abs(layout.slideDistance) / layout.screenWidth);
                if (layout.animStep <= totalFrames) {
                    // x moves linearly from slideOffset at step 0 to slideOffset − slideDistance
                    // at the last step.
                    layout.layoutParams.x = (int) (layout.slideOffset - (layout.slideDistance * layout.animStep / totalFrames));
                    try {
                        // updateViewLayout throws if the view is no longer attached to the window
                        // manager. The catch lets the step counter continue.
                        layout.windowManager.updateViewLayout(layout.floatRoot, layout.layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    layout.animStep++;
                    postDelayed(new EdgeSlideRunnable(layout), 16);
                } else {
                    layout.startTimer();
                }
                break;
            case 3:
                layout.markNew();
                break;
        }
    }
}
