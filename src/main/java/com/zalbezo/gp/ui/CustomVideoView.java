/*
 * Extends the platform video view so that its measured size can be pinned to explicit pixel
 * dimensions. A caller sets the size through setFixedSize and then requests layout. onMeasure then
 * reports that size instead of one derived from the measure spec.
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

/***
 * 重写VideoView
 */
public class CustomVideoView extends VideoView {
    int fixedHeight;
    int fixedWidth;

    public CustomVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    /**
     * Takes effect only on the next measure pass, so the caller must request layout afterwards.
     * Values of zero or below leave the width-based square in place.
     */
    public void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed size the view is measured as a square of the available width
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        // Both values must be positive. With only one set, for example width 300 and height 0, the
        // spec-derived square is kept.
        if (this.fixedWidth > 0 && this.fixedHeight > 0) {
            width = this.fixedWidth;
            height = this.fixedHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }
}
