/*
 * Plays a short bundled clip in a dialog over an activity, picking a landscape or portrait clip
 * from the current orientation. Building a SplashView already creates the dialog, starts playback
 * and schedules a dismissal 2.5 seconds later; show() only makes the dialog visible. The static
 * show methods decide from the eyouchannel value whether to show, record that choice under the
 * isshow preference, and display the instance. When the clip finishes, the dialog is closed and
 * any OnSplashVideoListener is told.
 */
package com.zalbezo.splash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalbezo.gp.listener.OnSplashVideoListener;
import com.zalbezo.gp.ui.CustomVideoView;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.OrientationUtil;
import com.zalbezo.gp.utils.PrefsUtil;

public class SplashView {
	
	/**
	 * The shared instance is replaced whenever getInstance receives a different activity object.
	 */
	private static SplashView instance = null;
	
	Activity mActivity;
	Dialog mDialog;
	CustomVideoView videoview ;
	private ImageView ivLogo;
	int mVideoHeight,mVideoWidth,showVideoHeight;
	OnSplashVideoListener onSplashVideoListener;
	private int delay;
	float scale;

	/**
	 * Builds the shared instance on the first call and whenever another activity is passed; calls
	 * with the same activity return it unchanged.
	 */
	public static SplashView getInstance(Activity mActivity){
		// Activities are compared by reference, so a recreated activity gets a new instance even
		// for the same screen.
		if(instance == null || instance.mActivity != mActivity){
			synchronized (SplashView.class) {  
				if(instance == null || instance.mActivity != mActivity){
					instance = new SplashView(mActivity);
				}
			}  
		}
		return instance;
	}
	
	
	/**
	 * If an instance already exists for this activity, this listener is ignored and never attached.
	 */
	public static SplashView getInstance(Activity mActivity, OnSplashVideoListener onSplashVideoListener){
		if(instance == null || instance.mActivity != mActivity){
			synchronized (SplashView.class) {  
				if(instance == null || instance.mActivity != mActivity){
					instance = new SplashView(mActivity, onSplashVideoListener);
				}
			}  
		}
		return instance;
	}
	
	public static void show(Activity mActivity){
		String eyouchannel;
		// A missing eyouchannel value counts as egoogle. Every channel except other and huanp
		// shows the splash.
		if(ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel") == null){
			eyouchannel = "egoogle";
		}else{
			eyouchannel = ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel");
		}
		if(eyouchannel.equals("other") || eyouchannel.equals("huanp")) {
			PrefsUtil.put(mActivity, "isshow", false);
			return ;
		}
		PrefsUtil.put(mActivity, "isshow", true);
		SplashView.getInstance(mActivity).show();
	}
	
	public static void show(Activity mActivity,OnSplashVideoListener onSplashVideoListener){
		String eyouchannel;
		if(ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel") == null){
			eyouchannel = "egoogle";
		}else{
			eyouchannel = ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel");
		}
		// Unlike the one-argument overload, only egoogle shows the splash here, including when the
		// value is missing. Every other channel just records isshow as false.
		if(eyouchannel.equals("egoogle")) {
			PrefsUtil.put(mActivity, "isshow", true);
			SplashView.getInstance(mActivity,onSplashVideoListener).show();
		}else{
			PrefsUtil.put(mActivity, "isshow", false);
		}
	}
	
	/**
	 * Builds a fresh instance that starts the video and shows its dialog.
	 */
	public static void show(Activity mActivity, boolean isshow){
		// The preference is written before the check, so false is stored even when nothing is
		// shown.
		PrefsUtil.put(mActivity, "isshow", isshow);
		if (isshow) {
			new SplashView(mActivity).show();
		}	
	}
	
	public SplashView(Activity mActivity){
		this.mActivity = mActivity;
		initUI();
	}
	
	public SplashView(Activity mActivity, OnSplashVideoListener onSplashVideoListener){
		this.mActivity = mActivity;
		initUI();
		// Set after initUI has already started playback; CompletionListener reads the field only
		// when the clip ends.
		this.onSplashVideoListener=onSplashVideoListener;
	}
	
	public void initUI(){
		mDialog = new Dialog(mActivity, MResource.getIdByName(mActivity, "style", "custom_dialog"));
		mDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mActivity, "style", "dialogAnim"); 
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(MResource.getIdByName(mActivity, "layout", "dialog_video"));
		videoview = (CustomVideoView) mDialog.findViewById(MResource.getIdByName(mActivity, "id", "videoview"));
		
		if(OrientationUtil.isLandscape(mActivity)){
			// The clip is addressed as an android.resource URI built from the package name and the
			// raw resource id.
			videoview.setVideoURI(Uri.parse("android.resource://" + mActivity.getPackageName() + "/"+MResource.getIdByName(mActivity, "raw","logo_land")));
		}else{
			videoview.setVideoURI(Uri.parse("android.resource://" + mActivity.getPackageName() + "/"+MResource.getIdByName(mActivity, "raw","logo_port")));
		}
		videoview.setZOrderOnTop(true);
		videoview.setOnPreparedListener(new PreparedListener());
		
        // Called before show(); VideoView records the start request and begins once the player is
        // prepared.
        videoview.start();
		videoview.setOnCompletionListener(new CompletionListener());
        videoview.setOnErrorListener(new ErrorListener());
        
		// The 2500 ms timer starts at construction, not at show(), so any gap before show()
		// shortens the visible time, and a longer clip is cut off. new Handler() binds to the
		// calling thread's looper.
		new Handler().postDelayed(new DelayedDismissTask(), 2500);
	}
	
	class PreparedListener implements MediaPlayer.OnPreparedListener{

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {  
	              
	            @Override  
	            public boolean onInfo(MediaPlayer mp, int what, int extra) {  
	                // Once buffering ends while the clip is playing, the view background is
	                // cleared to transparent. Returning true marks every info event as handled.
	                switch(what){  
	                case MediaPlayer.MEDIA_INFO_BUFFERING_START:  
	   	                 break;  
	                case MediaPlayer.MEDIA_INFO_BUFFERING_END:  
	                     if (mp.isPlaying()) { 
	                         videoview.setBackgroundColor(Color.TRANSPARENT);
	                     }  
	                     break;  
	                }  
	                return true;  
	            }  
	        });  
			
			mVideoFormatChangedProcessing(mp);
		}
    }
	
	private void mVideoFormatChangedProcessing(MediaPlayer mp) {
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		// This is width over height: 1280 by 720 gives about 1.78. A zero height makes it infinite
		// or NaN, which refreshPortraitScreen's positive-size check keeps from being used.
		scale = (float) mVideoWidth / mVideoHeight;
		showVideoHeight = mVideoHeight;
    }
	
    /**
     * A height of 0 falls back to showVideoHeight, the clip's own height; width is that height
     * times the clip's width-to-height scale, e.g. 1000 at scale 0.5 gives 500. Nothing happens
     * until onPrepared has set both video dimensions.
     */
    public void refreshPortraitScreen(int virtualKeyboardHeight) {
        int toShowHeight = virtualKeyboardHeight == 0 ? showVideoHeight : virtualKeyboardHeight;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int showWidth = (int) (toShowHeight * scale);
            // Only the width is overwritten, and scale keeps the clip's original ratio, so later
            // calls still scale from it.
            mVideoWidth = showWidth;
            videoview.getHolder().setFixedSize(showWidth, toShowHeight);
            videoview.setFixedSize(showWidth, toShowHeight);
            videoview.requestLayout();
        }
    }
    
	class CompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Suspend releases the player before the dialog closes.
			videoview.suspend();
			mDialog.dismiss();
			 if(onSplashVideoListener!=null){
			 	onSplashVideoListener.onCompletion();
			 }	
		}
	}
	
	
	public void show(){
		if(mDialog != null)
			mDialog.show();
	}
	
	private class DelayedDismissTask implements Runnable{
		@Override
		public void run() {
			// Closes the dialog only. The listener is not notified and the video is not suspended
			// here.
			mDialog.dismiss();
		}
	}
	
	class ErrorListener implements MediaPlayer.OnErrorListener{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false leaves the error unhandled here, so VideoView's own error handling
			// runs.
			return false;
		}
	}
	
}
