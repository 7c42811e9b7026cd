/*
 * Custom View that animates itself: while spinning, each onDraw paints a 270-degree arc and
 * schedules the next frame, so the arc turns 8 degrees per frame until stopSpinning.
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner: a turning arc, drawn while spin() is in effect.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke of 4 dp converted to pixels with the screen density; for example 8 px at density
        // 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFF28C28);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) {
            return;
        }
        // Inset by the stroke width so the arc stays inside the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Wrapping at 360 keeps the angle in 0 to 352; for example 352 + 8 gives 0.
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
