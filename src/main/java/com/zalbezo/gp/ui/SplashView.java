/*
 * Plays a short logo clip inside a dialog as an opening splash and reports when it ends. The
 * channel-based show methods read the configured channel, record the decision under the isshow
 * preference, and reuse the shared instance for the activity. Construction builds the dialog and
 * already starts playback, while show only displays the dialog. When the player reports its size,
 * the video is rescaled to a target height. Either the end of the clip or a playback error
 * dismisses the dialog and calls the listener.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalbezo.gp.listener.OnSplashVideoListener;
import com.zalbezo.gp.utils.DisplayUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.OrientationUtil;
import com.zalbezo.gp.utils.PrefsUtil;

/***
 * 开屏动画
 */
public class SplashView {
    private Activity mActivity;
    private Dialog mDialog;
    private static SplashView instance = null;
    private int delay;
    private ImageView ivLogo;
    /**
     * Holds the clip's native width until refreshPortraitScreen overwrites it with the scaled
     * display width.
     */
    private int mVideoWidth;
    CustomVideoView videoview;

    /**
     * Returns the shared instance; a call with another activity than the one it was built for
     * builds a new one.
     */
    public static SplashView getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            synchronized (com.zalbezo.gp.ui.SplashView.class) {
                if (instance == null || instance.mActivity != activity) {
                    instance = new SplashView(activity);
                }
            }
        }
        return instance;
    }

    private OnSplashVideoListener onSplashVideoListener;

    /**
     * The listener is only stored when this call creates the instance; if one already exists for
     * this activity, the listener passed here is dropped.
     */
    public static SplashView getInstance(Activity activity, OnSplashVideoListener onSplashVideoListener) {
        if (instance == null || instance.mActivity != activity) {
            synchronized (com.zalbezo.gp.ui.SplashView.class) {
                if (instance == null || instance.mActivity != activity) {
                    instance = new SplashView(activity, onSplashVideoListener);
                }
            }
        }
        return instance;
    }

    /**
     * The channel defaults to "egoogle" when absent. The channels "other" and "huanp" store isshow
     * false and show nothing, and every other channel stores true and shows the shared splash.
     */
    public static void show(Activity activity) {
        String eyouChannel;
        if (null == ZalbeZoUtil.getDatainfo(activity, "eyouchannel")) {
            eyouChannel = "egoogle";
        } else {
            eyouChannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
        }
        if (eyouChannel.equals("other") || eyouChannel.equals("huanp")) {
            PrefsUtil.put(activity, "isshow", false);
        } else {
            PrefsUtil.put(activity, "isshow", true);
            getInstance(activity).show();
        }
    }

    /**
     * Unlike the one-argument form, only "egoogle", including the missing-channel default, shows
     * the splash. Any other channel stores isshow false.
     */
    public static void show(Activity activity, OnSplashVideoListener onSplashVideoListener) {
        String eyouChannel;
        if (null == ZalbeZoUtil.getDatainfo(activity, "eyouchannel")) {
            eyouChannel = "egoogle";
        } else {
            eyouChannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
        }
        if (!eyouChannel.equals("egoogle")) {
            PrefsUtil.put(activity, "isshow", false);
        } else {
            PrefsUtil.put(activity, "isshow", true);
            getInstance(activity, onSplashVideoListener).show();
        }
    }

    /**
     * Creates a fresh view outside the singleton and shows it.
     */
    public static void show(Activity activity, boolean isShow) {
        PrefsUtil.put(activity, "isshow", Boolean.valueOf(isShow));
        if (isShow) {
            new SplashView(activity).show();
        }
    }

    public SplashView(Activity activity) {
        mActivity = activity;
        initUI();
    }

    /**
     * Assigning the listener after initUI still works, because the callbacks registered there read
     * the field only when playback ends or fails.
     */
    public SplashView(Activity activity, OnSplashVideoListener onSplashVideoListener) {
        mActivity = activity;
        initUI();
        this.onSplashVideoListener = onSplashVideoListener;
    }

    /**
     * Builds the dialog from resources looked up by name and picks the landscape or portrait clip.
     * It then wires the size, completion and error callbacks and starts playback, all before show
     * is called.
     */
    public void initUI() {
        this.mDialog = new Dialog(mActivity, MResource.getIdByName(mActivity, "style", "custom_dialog"));
        mDialog.getWindow()
                .getAttributes().windowAnimations = MResource.getIdByName(mActivity, "style", "dialogAnim");
        // The feature request must come before setContentView.
        this.mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mDialog.setContentView(MResource.getIdByName(mActivity, "layout", "dialog_video"));
        ivLogo = (ImageView) mDialog.findViewById(MResource.getIdByName(mActivity, "id", "iv_logo"));
        videoview = (CustomVideoView) this.mDialog.findViewById(MResource.getIdByName(mActivity, "id", "videoview"));
        // The clip is chosen once, from the orientation at construction time.
        if (OrientationUtil.isLandscape(mActivity)) {
            videoview.setVideoURI(Uri.parse(
                    "android.resource://" + mActivity.getPackageName() + "/" + MResource.getIdByName(mActivity, "raw",
                            "logo_land")));
        } else {
            videoview.setVideoURI(Uri.parse(
                    "android.resource://" + mActivity.getPackageName() + "/" + MResource.getIdByName(mActivity, "raw",
                            "logo_port")));
        }
        // Places the video surface above its window so the dialog does not cover it.
        this.videoview.setZOrderOnTop(true);
        this.videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The native size is known only once the player reports it, so scaling waits for
                // the size-changed event instead of running in onPrepared.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        mVideoWidth = mediaPlayer.getVideoWidth();
                        mVideoHeight = mediaPlayer.getVideoHeight();
                        // Width-to-height ratio; for example, a 1080x1920 clip gives 0.5625.
                        scale = ((float) mVideoWidth) / ((float) mVideoHeight);
                        // Targets showVideoHeight when it is set, otherwise 400 dp converted to
                        // pixels.
                        refreshPortraitScreen(
                                showVideoHeight == 0 ? DisplayUtil.dpToPx(mActivity, 400.0f) : showVideoHeight);
                    }
                });
            }
        });
        videoview.start();
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mDialog.dismiss();
                if (onSplashVideoListener != null) {
                    onSplashVideoListener.onCompletion();
                }
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ivLogo.setVisibility(View.VISIBLE);
                // Shows the static logo for 1200 ms instead of the video, then closes the dialog
                // and notifies the listener as the end of the clip does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivLogo.setVisibility(View.GONE);
                        mDialog.dismiss();
                        if (onSplashVideoListener != null) {
                            onSplashVideoListener.onCompletion();
                        }
                    }
                }, 1200);
                LogUtil.d("videoview onError ========");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not invoked.
                return true;
            }
        });
    }

    int mVideoHeight;
    /**
     * Target display height in pixels. While it is zero, the 400 dp fallback is used, and
     * refreshPortraitScreen substitutes it for a zero argument.
     */
    int showVideoHeight;
    float scale;

    /**
     * Derives the width from the stored ratio and the given height, then pins both the surface
     * buffer and the measured view size. For example, height 1000 with scale 0.5625 gives width
     * 562 after truncation. Does nothing until the video size is known.
     */
    public void refreshPortraitScreen(int height) {
        if (height == 0) {
            height = showVideoHeight;
        }
        if (this.mVideoHeight > 0 && this.mVideoWidth > 0) {
            // Overwrites the native width; later calls still scale correctly because they use
            // scale, not the old width.
            this.mVideoWidth = (int) (height * this.scale);
            // The holder's fixed size sets the surface buffer, while the view's fixed size drives
            // onMeasure. requestLayout makes the new measurement take effect.
            this.videoview.getHolder().setFixedSize(this.mVideoWidth, height);
            this.videoview.setFixedSize(this.mVideoWidth, height);
            this.videoview.requestLayout();
        }
    }

    public void show() {
        if (this.mDialog != null) {
            this.mDialog.show();
        }
    }
}
