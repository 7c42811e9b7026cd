/*
 * Draws a draggable floating button as its own window over the host activity and keeps one shared
 * instance of it. Touch events move the window by rewriting layoutParams.x and y and calling
 * updateViewLayout. On release, the window is aimed at the nearer screen edge, the target and side
 * are saved through PositionStore, and an EdgeSlideRunnable posted on the main-thread handler
 * carries out the slide. A short Timer is started on construction and after a popup is dismissed,
 * and stopped when a finger goes down. The stored "isnew" flag drives the red-dot background and
 * the dots in the menu rows wired by bindMenuButtons.
 */
package com.zalbezo.floats;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalbezo.gp.floats.PositionStore;
import com.zalbezo.gp.floats.ThrottledClickListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

//浮窗布局
public class FloatLayout  extends FrameLayout {

    /**
     * Shared instance handed out by getInstance; removeFromWindow sets it back to null so the next
     * getInstance builds a fresh view for the current activity.
     */
    static FloatLayout instance=null;
    WindowManager windowManager;
    /**
     * Window parameters reused for every add and update; x and y are the window's top-left
     * position in pixels because gravity is LEFT|TOP.
     */
    WindowManager.LayoutParams layoutParams;
    View floatRoot;
    Activity activity;
    View contentView;
    private View inflatedView;
    private boolean isEnabled = true;
    private float lastX;
    private int statusBarHeight;
    private ThrottledClickListener clickListener;

    private boolean wasDragged;
    private boolean isDragging = false;
    private boolean isNew;

    LinearLayout mainButton;
    private Timer timer;
    private TimerTask timerTask;
    int edgeMargin;
    int screenWidth;
    /**
     * Window x where the edge slide starts; slideDistance is that start minus the target x, and
     * animStep is reset to 0 before each slide, all in updateViewPosition.
     */
    float slideOffset;
    float slideDistance;
    int animStep;
    int displayOrientation;
    Animation slideInLeft;
    private Animation slideBackLeft;
    Animation slideInRight;
    private Animation slideBackRight;
    PopupWindow popupWindow;
    boolean timerStopped;
    /**
     * Which edge the button sits on; loaded from PositionStore, reassigned on each drag release,
     * and used to pick the side-specific dot drawable and slide-back animation.
     */
    boolean isRightSide = false;

    boolean isTouching = false;

    boolean clickEnabled = true;

    private float downX;
    private float downY;
    private float rawX;
    private float rawY;

    PositionStore positionStore = null;
    boolean pendingSlideBack=false;
    boolean showPoint;

    /**
     * "1" after show and "0" after showDefault; bindMenuButtons swaps the account row for the
     * contact row only for "0".
     */
    private String displayMode = "";
    String serverId,roleId,sdkUid;

    /**
     * Bound to the main looper, so the edge-slide runnable posted from onTouchEvent runs on the UI
     * thread that owns the window.
     */
    Handler handler = new FloatHandler(this, Looper.getMainLooper());

    private ThrottledClickListener defaultClickListener = new DefaultClickListener(this);

    public FloatLayout(Activity context) {
        super(context);
        this.activity = context;
        this.floatRoot=this;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 加载布局
        inflatedView = LayoutInflater.from(context).inflate(
                MResource.getIdByName(context, "layout", "float_window"), this);
        mainButton= (LinearLayout) inflatedView.findViewById(MResource.getIdByName(context, "id", "ll_float_main_btn"));
        isDragging = false;
        // Margin is 20 in landscape and 12 in portrait; any other orientation value leaves it at
        // 0.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            edgeMargin = 20;
        }else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            edgeMargin = 12;
        }

        //获取状态栏高度

        statusBarHeight = getStatusBarHeight(context);
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        positionStore = new PositionStore(context);
        // 窗口参数，位置取上次保存的值
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the activity, and not touch-modal lets touches
        // outside the button reach the windows behind it.
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Saved coordinates are truncated to int; after a drag the saved x is the snap target, so
        // the button reopens at the edge.
        layoutParams.x = (int) positionStore.getX();
        layoutParams.y = (int) positionStore.getY();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        slideInLeft = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_left"));
        slideBackLeft = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_left"));
        slideInRight = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_right"));
        slideBackRight = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_right"));
        // Taps go to defaultClickListener until another ThrottledClickListener is set.
        setNoDuplicateClickListener(defaultClickListener);
        isRightSide = positionStore.isRightSide();
        // One FloatTimerTask is scheduled 20 ms after construction.
        startTimer();
        } 

    /**
     * Double-checked creation; the context is used only the first time, so later calls get the
     * view bound to the first activity until removeFromWindow clears the instance.
     */
    public static FloatLayout getInstance(final Activity context){
       if(instance==null){
           synchronized (FloatLayout.class){
               if(instance==null){
                   instance=new FloatLayout(context);
               }
           }
       }
       return instance;
    }

    /**
     * Persists the flag before changing the drawable so refreshNewPoint and bindMenuButtons see
     * it; the side-specific dot drawables are used only when showPoint is true, otherwise the
     * plain button is set.
     */
    public void markNew() {
        // 记录新标记状态并刷新图标
        PrefsUtil.put(activity, "isnew", true);
        isNew = true;
        if(showPoint) {
            if (isRightSide) {
                mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
            } else {
                mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
            }
        }else{
            mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
        }
    }

    //有新标记时刷新图标
    public void refreshNewPoint(){
       // Reads the stored flag rather than the isNew field; a false value leaves the current
       // drawable untouched.
       final boolean isnew = (boolean) PrefsUtil.get(activity, "isnew", false);
       if(isnew){
            if(showPoint){
                if(isRightSide){
                    mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
                }else{
                    mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
                }
            }else{
                mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
            }
        }
    }

    //根据左右位置设置带红点的图标
    public void setRightPointBackground() {
        if (isRightSide) {
            mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
        } else {
            mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
        }
    }

    //恢复默认图标
    public void resetBackground(){
        mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
    }

    //清除新标记
    public void clearNew() {
        // Clears both the field and the stored flag but does not change the drawable;
        // resetBackground does that.
        isNew = false;
        PrefsUtil.put(activity, "isnew", false);
    }


    //带角色信息显示浮窗
    public void show(String serverid,String roleid,String sdkuid) {
        // The ids are kept on the instance, and displayMode "1" leaves the account and contact
        // rows as inflated when bindMenuButtons runs.
        serverId=serverid;
        roleId=roleid;
        sdkUid=sdkuid;
        displayMode="1";
        try {
            // Adding a view that is already attached throws; the exception is caught and printed,
            // so callers get no error.
            if (instance!=null) {
                activity.getWindowManager().addView(instance, layoutParams);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //不带角色信息显示浮窗
    public void showDefault(){
        // "0" fills the ids and makes bindMenuButtons show the contact row in place of the account
        // row.
        serverId="0";
        roleId="0";
        sdkUid="0";
        displayMode="0";
        displayMode="0";
        try {
            if(instance!=null){
                activity.getWindowManager().addView(instance, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //监听移动举动并转换为WindowManager移动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, not only DOWN, clears wasDragged and slideOffset, so updateViewPosition
        // follows the finger unless the UP branch has just set wasDragged.
        isTouching = true;
        wasDragged = false;
        slideOffset = 0;

        // Raw coordinates are screen-based while getX and getY are inside the view; the window
        // position is raw minus that grip offset.
        rawX = event.getRawX();
        rawY = event.getRawY();
        // The first touch after the float was left half-hidden plays the slide-back animation of
        // the side it sits on.
        if(pendingSlideBack){
            pendingSlideBack = false;
            // 从半隐藏状态恢复
            mainButton.startAnimation(isRightSide ? slideBackRight : slideBackLeft);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                // The grip offset inside the button; subtracting it from the raw point keeps the
                // button from jumping under the finger.
                downX = event.getX();
                downY = event.getY();
                // The pending timer task is cancelled while the finger is down; in this class
                // dismissPopup is what calls startTimer again.
                stopTimer();
                break;
            case MotionEvent.ACTION_MOVE:

                int xDiff = Math.abs((int) (event.getX() - downX));
                int yDiff = Math.abs((int) (event.getY() - downY));

                // A drag begins only once either axis moves more than 5 px from the down point;
                // e.g. 3 px in x and 4 px in y still counts as a tap.
                if(xDiff>5||yDiff>5) {
                    isDragging = true;
                    if (isNew) {
                        //显示带红点的图标
                        setRightPointBackground();
                    }
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                int screenW = screenWidth;
                // screenW / 2 is integer division, e.g. 1081 gives 540.0; a release exactly at
                // half snaps left.
                float half = screenW / 2;
                if(isDragging) {
                    wasDragged = true;
                    lastX = downX;

                    isDragging = false;

                    // 根据松手位置判断贴靠左边还是右边
                    if (rawX <= half) {
                        // Left: the start is the window's current x (raw minus grip) and the
                        // target is 0, e.g. rawX 200, downX 30 gives start 170 and target 0.
                        slideOffset = rawX - downX;
                        rawX = 0;
                        isRightSide = false;
                    } else {
                        // Right: the start is rawX and the target is screen width plus grip plus
                        // button width, e.g. 1080 + 30 + 100 = 1210, beyond the screen width.
                        slideOffset = rawX;
                        rawX = screenW + downX + floatRoot.getWidth();
                        isRightSide = true;
                    }

                    // The snap target, not the release point, is saved, with y as the window top.
                    positionStore.saveX(rawX);
                    positionStore.saveY(rawY-downY);
                    positionStore.saveRightSide(isRightSide);

                    // wasDragged is true here, so this posts the edge slide instead of moving the
                    // window directly.
                    updateViewPosition();
                }else{
                    if (isNew) {
                        //显示带红点的图标
                        setRightPointBackground();
                    }
                    // Taps are dropped while clickEnabled is false, which updateViewPosition sets
                    // at the start of each edge slide.
                    if(null != clickListener && clickEnabled){
                        clickListener.onClick(this);
                    }
                }
                // Reset so the next gesture measures from its own down point.
                downY=downX=0;
                break;

        }
        //返回结果
        return true;
    }

    public void setNoDuplicateClickListener(final ThrottledClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Two modes: after a release it disables clicks, fixes y and hands x to EdgeSlideRunnable with
     * slideDistance as start minus target (170 - 0 = 170 in the left example, 800 - 1210 = -410
     * for a right release at 800). During a move it sets x and y from raw minus grip and applies
     * them at once. The runnable is posted 16 ms out, about one frame at 60 Hz.
     */
    private void updateViewPosition() {

        if(wasDragged){
            clickEnabled = false;
            slideDistance = slideOffset - rawX;
            animStep = 0;
            layoutParams.y = (int) (rawY - downY);
            // 松手后执行贴边动画
            handler.postDelayed(new EdgeSlideRunnable(this), 16);

        }else{
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            // updateViewLayout throws if the view is not attached to the window manager; the error
            // is only printed.
            try {
                windowManager.updateViewLayout(this,layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    //计时器效果
    public void startTimer() {
        this.timerStopped = false;
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timerTask = new FloatTimerTask(this);
        this.timer.schedule(this.timerTask, 20);
    }

    /**
     * Raises timerStopped and cancels and nulls both timer and task, so calling it twice or before
     * startTimer does nothing more.
     */
    public void stopTimer() {
        this.timerStopped = true;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    /**
     * Looks up the internal status_bar_height dimen id by reflection and converts it to pixels;
     * returns -1 if any step fails, for instance when the class or field cannot be reached.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");

            Object obj = c.newInstance();

            Field field = c.getField("status_bar_height");

            int resId = Integer.parseInt(field.get(obj).toString());

            result = context.getResources().getDimensionPixelSize(resId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * instance is cleared only after removeView returns, so if removal throws, the old instance is
     * kept and getInstance keeps returning it.
     */
    public void removeFromWindow() {
        try {
            if(instance !=null) {
                activity.getWindowManager().removeView(instance);
                instance=null;
            }
            } catch (Exception e){
             e.printStackTrace();
        }
    }

    /**
     * Marks new, then reapplies the current layoutParams; if the view is not attached, the update
     * throws and the error is printed.
     */
    public void refreshLayout(){
        markNew();
        try{
            windowManager.updateViewLayout(floatRoot, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects contentView to hold the menu layout. Each row is looked up by resource name and
     * given a listener that holds this layout. The dots follow the stored "isnew" flag, and the
     * bind row shows only when "istour" is "1", with "0" as the default.
     */
    final void bindMenuButtons(){
        RelativeLayout ll_float_account= (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
        RelativeLayout ll_float_contect= (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
        LinearLayout ll_float_facebook= (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_facebook"));
        LinearLayout ll_float_share= (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_share"));
        LinearLayout ll_float_setting= (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
        LinearLayout ll_float_mainbtn= (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
        LinearLayout ll_float_app= (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_app"));
        LinearLayout ll_float_bind= (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "ll_float_bind"));
        ImageView iv_new_point  = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "iv_new_point"));
        ImageView iv_contect_point  = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "iv_contect_point"));

        if(displayMode.equals("0")){
            ll_float_account.setVisibility(View.GONE);
            ll_float_contect.setVisibility(View.VISIBLE);

            if((boolean) PrefsUtil.get(activity, "isnew", false)){
                iv_contect_point.setVisibility(View.VISIBLE);
            }else{
                iv_contect_point.setVisibility(View.GONE);
            }
        }
        // iv_new_point is updated in both display modes, unlike the contact dot.
        if((boolean) PrefsUtil.get(activity, "isnew", false)){
               iv_new_point.setVisibility(View.VISIBLE);
        }else{
            iv_new_point.setVisibility(View.GONE);
        }

        final String istour = (String) PrefsUtil.get(activity, "istour", "0");
        if(istour.equals("1")){
            ll_float_bind.setVisibility(View.VISIBLE);
        }else {
            ll_float_bind.setVisibility(View.GONE);
        }

        ll_float_bind.setOnClickListener(new BindClickListener(this));
        ll_float_share.setOnClickListener(new ShareClickListener(this));
        ll_float_mainbtn.setOnClickListener(new MainBtnClickListener(this));
        ll_float_account.setOnClickListener(new AccountClickListener(this, iv_new_point));
        ll_float_contect.setOnClickListener(new ContactClickListener(this, iv_contect_point, ll_float_contect));
        ll_float_app.setOnClickListener(new AppClickListener(this));
        ll_float_facebook.setOnClickListener(new FacebookClickListener(this));
        ll_float_setting.setOnClickListener(new SettingClickListener(this));
    }

    /**
     * A fast repeat on the same view id is ignored; otherwise the popup closes and the timer
     * restarts.
     */
    public void onMenuClick(View v) {
        if (!ClickGuard.isFastDoubleClick(v.getId())) {
            dismissPopup();
        }
    }

    /**
     * floatRoot is set to this in the constructor, so the timer restarts on each call even when no
     * popup was open.
     */
    final void dismissPopup(){
        if ( popupWindow!=null ) {
            popupWindow.dismiss();
            popupWindow=null;
        }
        if ( floatRoot!=null ) {
            startTimer();
        }
    }
}
