/*
 * A VideoView whose measured size can be pinned to a fixed width and height; otherwise onMeasure
 * hands the incoming measure specs straight to setMeasuredDimension.
 */
package com.zalbezo.splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    Context context;
    int overrideWidth, overrideHeight;
    
    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomVideoView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The size is only stored here and applies on the next measure pass, which this method does
     * not request.
     */
    public void setVideoSize(int width, int height){
    	overrideWidth = width;
    	overrideHeight = height;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a size set through setVideoSize takes precedence over the measure specs
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // Both values must be positive, so setVideoSize(640, 0) leaves the specs in use.
        if (overrideWidth > 0 && overrideHeight > 0) {
        	width = overrideWidth;
        	height = overrideHeight;
        }
        setMeasuredDimension(width, height);
    }
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // Passes straight through to VideoView, as does onKeyDown below.
        super.setOnPreparedListener(l);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
}
