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
        FloatLayout f = layout;
        switch (msg.what) {
            case 1:
                f.showPoint = true;
                f.pendingSlideBack = true;
                f.mainButton.startAnimation(f.isRightSide ? f.slideInRight : f.slideInLeft);
                break;
            case 2:
                if (f.animStep == totalFrames + 1) {
                    f.clickEnabled = true;
                }
                totalFrames = (int) (f.edgeMargin * 2 * Math.abs(f.slideDistance) / f.screenWidth);
                if (f.animStep <= totalFrames) {
                    f.layoutParams.x = (int) (f.slideOffset - (f.slideDistance * f.animStep / totalFrames));
                    try {
                        f.windowManager.updateViewLayout(f.floatRoot, f.layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    f.animStep++;
                    postDelayed(new EdgeSlideRunnable(f), 16);
                } else {
                    f.startTimer();
                }
                break;
            case 3:
                f.markNew();
                break;
        }
    }
}
