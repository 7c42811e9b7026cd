/*
 * Shows a draggable floating button in the host activity's window through WindowManager, and opens
 * a side menu in a PopupWindow when the button is tapped. Touch events drive the button's state:
 * moving past a 5 px threshold makes the window follow the finger, and releasing a drag starts a
 * frame-by-frame slide to the left or right edge, with the result saved in PositionStore. The idle
 * timer thread only posts message codes to a main-looper Handler, and that Handler runs the
 * half-hide animation and the slide frames. One shared instance is kept, and removeFloat clears
 * it. A persisted "isnew" flag decides which background and which menu dots are shown.
 */
package com.zalbezo.gp.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.listener.AccountCallback;
import com.zalbezo.gp.listener.RegisterCallback;
import com.zalbezo.gp.ui.HideConfirmDialog;
import com.zalbezo.gp.ui.NoticeDialog;
import com.zalbezo.gp.ui.ServicePopup;
import com.zalbezo.gp.ui.ShareDialog;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class FloatLayout extends FrameLayout {

	private LinearLayout mainButton;
	/**
	 * Window x of the button's left edge when a drag release starts the edge slide; every touch
	 * event resets it to 0.
	 */
	private float startX;
	/**
	 * Last raw screen coordinates of the finger; on a drag release rawX is replaced by the slide's
	 * target x.
	 */
	private float rawX;
	private float rawY;
	/**
	 * Touch offset inside the view at ACTION_DOWN, subtracted from raw coordinates so the button
	 * keeps its grab point; zeroed on ACTION_UP.
	 */
	private float downX;
	private float pressX;
	/**
	 * startX minus the target x: positive for a slide to the left, negative for one to the right,
	 * and its absolute value sets the frame count.
	 */
	private float moveDistance;
	private float downY;
	private boolean dragging = false;
	private boolean onRightSide = false;
	/**
	 * The task runs once, 20 ms after startIdleTimer, to dock the button half hidden.
	 */
	private TimerTask idleTask;
	private Timer idleTimer;
	/**
	 * Set when the half-hide animation starts; it picks the side-dotted background rather than the
	 * plain one.
	 */
	private boolean idle;

	/**
	 * True from any touch event until ACTION_UP; the idle task does nothing while it is set.
	 */
	private boolean touching = false;
	/**
	 * Cleared while an edge slide runs, so a tap cannot open the menu mid-slide.
	 */
	private boolean clickable = true;
	private PositionStore positionStore = null;

	private Activity activity;
	private View rootView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	/**
	 * Shared instance returned by getInstance; removeFloat sets it back to null.
	 */
	private static FloatLayout instance = null;
	private View contentView;
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Frame scale for the edge slide: 20 in landscape, 12 in portrait, and 0 for any other
	 * orientation value.
	 */
	private int slideSpeed;
	private int statusBarHeight;
	private int screenWidth;
	/**
	 * True only during an ACTION_UP that ended a drag, which makes updatePosition slide the button
	 * instead of following the finger.
	 */
	private boolean moved;
	/**
	 * When set, touches swap in the side-dotted background.
	 */
	private boolean hasNew;
	/**
	 * Current frame index of the edge slide; totalFrames is the frame count it runs to.
	 */
	private int animationStep;
	/**
	 * True once a hide animation has started; the next touch clears it and plays the matching show
	 * animation.
	 */
	private boolean animating = false;
	/**
	 * Set by cancelIdleTimer and cleared by startIdleTimer; a pending idle task checks it before
	 * hiding the button.
	 */
	private boolean holding;
	private int totalFrames;
	private Animation hideLeftAnim;
	private Animation showLeftAnim;
	private Animation hideRightAnim;
	private Animation showRightAnim;
	private String serverId;
	private String sdkUid;
	private String roleId;
	/**
	 * "1" after showFloat and "0" after showWithDefaults; "0" swaps the menu's account entry for
	 * the contact entry.
	 */
	private String mode = "";
	/**
	 * Runs on the main looper, so window updates requested from the timer thread happen on the UI
	 * thread. Code 1 docks the button, 2 runs one slide frame, and 3 calls showNewPoint.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					idle = true;
					if(onRightSide) {
						animating = true;
						mainButton.startAnimation(hideRightAnim);
					}else {
						animating = true;
						mainButton.startAnimation(hideLeftAnim);
					}
					break;
				case 2:
					// Compared with the previous frame count before it is recomputed. After the
					// last frame the step equals totalFrames + 1, so the pass that ends the slide
					// also makes the button clickable again.
					if (animationStep == totalFrames + 1) {
						clickable = true;
					}
			    	// The frame count scales with the fraction of screen width covered. Example:
			    	// portrait speed 12, width 1080 and distance 540 give (int)(12 * 2 * 540 /
			    	// 1080) = 12 frames, drawn at steps 0 through 12.
			    	totalFrames=(int)(slideSpeed*2*Math.abs(moveDistance)/screenWidth);
			    	if (animationStep <= totalFrames) {
						// Linear steps from startX toward the target. Example: with startX 500,
						// distance 500 and 10 frames, step 4 gives 500 - 500 * 4 / 10 = 300, and
						// step 10 reaches 0.
						float currentPosition = startX - (moveDistance * animationStep / totalFrames);
						params.x = (int) currentPosition;
						try {
							windowManager.updateViewLayout(rootView, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						animationStep++;
						// Each frame schedules the next about 16 ms later, so the slide runs until
						// the step passes totalFrames.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(2);
							}
						}, 16);
					} else {
						// The slide has finished, so the button may dock again once the idle timer
						// fires.
						startIdleTimer();
					}
					break;
				case 3:
					showNewPoint();
					break;
			}
		}
	};

	/**
	 * Double-checked creation. The activity argument is used only when a new instance is built;
	 * later calls get the existing one.
	 */
	public static FloatLayout getInstance(Activity context) {
		if (instance == null) {
			synchronized (FloatLayout.class) {
				if (instance == null) {
					instance = new FloatLayout(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the view and its window parameters but does not add it to a window; showFloat or
	 * showWithDefaults does that. The idle timer starts here, so the button docks shortly after it
	 * is shown.
	 */
	public FloatLayout(Activity context) {
		super(context);
		this.activity = context;
		rootView = this;

		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();

		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this view as parent, so the layout's views become children of this
		// FrameLayout and mainButton is found among them.
		contentView = inflater.inflate(MResource.getIdByName(context, "layout", "float_window"), this);
		mainButton = (LinearLayout)contentView.findViewById(MResource.getIdByName(context, "id", "ll_float_main_btn"));
		dragging = false;
		// 动画速度
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			slideSpeed=20;
		}else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			slideSpeed=12;
		}

		statusBarHeight = getStatusBarHeight(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		positionStore = new PositionStore(context);
		params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the button still
        // reach the activity.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Top-left gravity makes params.x and params.y absolute offsets from the screen's top-left
		// corner, which the drag and slide code writes directly.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = (int) positionStore.getX();
		params.y = (int) positionStore.getY();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        hideLeftAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_left"));
        showLeftAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_left"));
        hideRightAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_right"));
        showRightAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_right"));

		// The listener is called only from the ACTION_UP branch of onTouchEvent, and it drops taps
		// less than a second apart.
		setNoDuplicateClickListener(popupClickListener);
		onRightSide = positionStore.isRightSide();
		startIdleTimer();

	}

	/**
	 * Persists "isnew" as true, then sets the side-dotted drawable when the button is docked and
	 * the plain one otherwise.
	 */
	public void showNewPoint() {
		PrefsUtil.put(activity, "isnew", true);
		hasNew = true;
		if(idle) {
			if(onRightSide) {
				mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
			}else {
				mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
			}
		}else {
			mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
		}
	}

	/**
	 * Re-applies the background from the persisted flag without changing it; it does nothing when
	 * the flag is false or missing.
	 */
	public void refreshNewPoint() {
		if((boolean)PrefsUtil.get(activity, "isnew", false)) {
			if(idle) {
				if(onRightSide) {
					mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
				}else {
					mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
				}
			}else {
				mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
			}
		}
	}

	/**
	 * Picks the dotted drawable for the current side, whether or not the button is docked.
	 */
	public void updateMainButtonBackground() {
		if (onRightSide) {
			mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
		} else {
			mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
		}
	}

	public void resetMainButtonBackground() {
		mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
	}

	/**
	 * Clears the flag in memory and in prefs; the background stays as it is until the next
	 * refresh.
	 */
	public void clearNewPoint() {
		hasNew = false;
		PrefsUtil.put(activity, "isnew", false);
	}

	/**
	 * Stores the ids later passed to the account entry, then adds the shared instance to the
	 * activity's window. Any exception from addView is printed and ignored.
	 */
	public void showFloat(String serverId, String sdkUid, String roleId) {
		this.serverId = serverId;
		this.sdkUid = sdkUid;
		this.roleId = roleId;
		mode = "1";
		try {
			if (instance != null) {
				activity.getWindowManager().addView(instance, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as showFloat, with every id set to "0" and menu mode "0".
	 */
	public void showWithDefaults() {
		serverId = "0";
		sdkUid = "0";
		roleId = "0";
		mode = "0";
		mode = "0";
		try {
			if (instance != null) {
				activity.getWindowManager().addView(instance, params);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch cancels the docked half-hidden state by playing the show animation of the
		// side the button rests on.
		touching = true;
		// Per-event resets: moved stays false unless this event is a drag release, and startX
		// matters only during that release.
		moved = false;
		startX = 0;
		rawX = event.getRawX();
		rawY = event.getRawY();

		if(animating){
			animating = false;
			mainButton.startAnimation(onRightSide ? showRightAnim : showLeftAnim);

		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the grab point and holds off docking while the finger is down.
				dragging = false;
				downX = event.getX();
				downY = event.getY();
				cancelIdleTimer();
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets are in view-local pixels. The touch counts as a drag only past 5 px on
				// either axis, so small jitter still ends as a tap.
				int absdx=Math.abs((int)(event.getX() - downX));
				int absdy=Math.abs((int)(event.getY() - downY));
				if (absdx > 5||absdy > 5) {
					dragging = true;
					if(hasNew) {
						updateMainButtonBackground();
					}
					// moved is false here, so the window simply follows the finger.
					updatePosition();
				}
				break;
			case MotionEvent.ACTION_UP:
				touching = false;
				// Halves the width as an integer before it becomes a float, so a width of 1081
				// gives 540. The side is chosen from the finger's raw x.
				float middle = screenWidth / 2;
				if (dragging) {
					moved = true;

					pressX = downX;
					dragging = false;
					// The current left edge becomes the slide start, and target x 0 docks the
					// button at the left edge.
					if (rawX <= middle) {
						startX = rawX - downX;
						rawX = 0;
						onRightSide = false;
					} else {
						startX = rawX - downX;
						// The right target lies past the screen width by the grab offset plus the
						// view width.
						rawX = (screenWidth + downX) + rootView.getWidth();
						onRightSide = true;
					}
					// Saves the slide target rather than the current position, and the constructor
					// reads these values back.
					positionStore.saveX(rawX);
					positionStore.saveY(rawY -downY);
					positionStore.saveRightSide(onRightSide);
					// moved is true, so this starts the animated slide instead of a direct move.
					updatePosition();
				} else {
					if(hasNew) {
						updateMainButtonBackground();
					}
					// A tap while a slide is running is ignored.
					if (mClickListener != null && clickable) {
						mClickListener.onClick(this);
					}
				}
				downY = 0;
				downX = 0;
				break;
		}
		// Consuming every event keeps the rest of the gesture, including MOVE and UP, coming to
		// this view.
		return true;
	}

	private ThrottledClickListener mClickListener;

	public void setNoDuplicateClickListener(ThrottledClickListener clickListener) {
		mClickListener = clickListener;
	}

	/**
	 * After a drag release it sets the final y and schedules the first slide frame. Otherwise it
	 * places the window under the finger at once, using the grab offset.
	 */
	private void updatePosition() {
		if (moved) {
			clickable = false;
			moveDistance = startX - rawX;
			animationStep = 0;
			params.y = (int) (rawY - downY);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2);
				}
			}, 16);
		} else {
			params.x = (int) (rawX - downX);
			params.y = (int) (rawY - downY);
			try {
				windowManager.updateViewLayout(this, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any running timer with a new one, because a cancelled Timer cannot be scheduled
	 * again.
	 */
	public void startIdleTimer() {
		holding = false;
		if (idleTimer != null) {
			idleTimer.cancel();
		}
		idleTimer = new Timer();
		idleTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, so it only posts code 1; the view work happens on the
				// main looper.
				if (!touching && !holding) {
					handler.sendEmptyMessage(1);
				}
			}
		};
		idleTimer.schedule(idleTask, 20);
	}
	/**
	 * Sets holding first, so a task that runs after this call skips the hide, then cancels and
	 * drops both the timer and the task.
	 */
	public void cancelIdleTimer() {
		holding = true;
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		if (idleTask != null) {
			idleTask.cancel();
			idleTask = null;
		}

	}

	/**
	 * Reads the internal status_bar_height resource id through reflection and returns -1 if any
	 * step throws.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = -1;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimen = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int id = Integer.parseInt(field.get(dimen).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Detaches the shared view and clears the singleton so the next getInstance builds a new one.
	 * If removeView throws, the error is printed and the singleton is kept.
	 */
	public void removeFloat() {
		try {
			if (instance != null) {
				activity.getWindowManager().removeView(instance);
				instance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the new-item flag on, then re-applies the current window parameters.
	 */
	public void refreshLayout() {
		showNewPoint();
		try {
			windowManager.updateViewLayout(rootView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh menu on each accepted tap, inflating the left or right layout so the menu
	 * opens on the side where the button is docked.
	 */
	private ThrottledClickListener popupClickListener = new ThrottledClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			resetMainButtonBackground();
			// 每次重新创建时,必须重新获取一次
			onRightSide = positionStore.isRightSide();
			if(onRightSide) {
				popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_right"), null);
			}else {
				popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_left"), null);
			}
			initPopupViews();
			popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			// With clipping disabled, the popup may extend past the screen edges.
			popupWindow.setClippingEnabled(false);
			if(onRightSide) {
				popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowRightAnimation"));
				popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
			}else {
				popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowAnimation"));
				popupWindow.showAtLocation(rootView, Gravity.LEFT, 0, 0);
			}
		}
	};

	/**
	 * Looks up the menu entries, sets their visibility from the mode and the stored prefs, and
	 * wires each entry's click. Most entries call handleClick first to close the menu before
	 * running their action.
	 */
	private void initPopupViews() {
		RelativeLayout accounLayout = (RelativeLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
		RelativeLayout conLayout = (RelativeLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
		LinearLayout facebookLayout = (LinearLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_facebook"));
		LinearLayout shareLayout = (LinearLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_share"));
		LinearLayout settingLayout = (LinearLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
		LinearLayout iconLayout = (LinearLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
		LinearLayout appLayout = (LinearLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_app"));
		LinearLayout bindLayout = (LinearLayout)popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_bind"));
		ImageView iconPoint = (ImageView)popupView.findViewById(MResource.getIdByName(activity, "id", "iv_new_point"));
		final ImageView conPoint = (ImageView)popupView.findViewById(MResource.getIdByName(activity, "id", "iv_contect_point"));

		// Mode "0" hides the account entry and shows the contact entry, whose dot follows the
		// persisted "isnew" flag.
		if(mode.equals("0")){
			accounLayout.setVisibility(View.GONE);
			conLayout.setVisibility(View.VISIBLE);
				if ((boolean)PrefsUtil.get(activity, "isnew", false)) {
					conPoint.setVisibility(View.VISIBLE);
				}else{
					conPoint.setVisibility(View.GONE);
				}
		}

		if((boolean)PrefsUtil.get(activity, "isnew", false)) {
			iconPoint.setVisibility(View.VISIBLE);
		}else {
			iconPoint.setVisibility(View.GONE);
		}


		// The bind entry shows only when the stored "istour" value equals "1".
		final String istour = (String) PrefsUtil.get(activity, "istour", "0");
		if(istour.equals("1")) {
			bindLayout.setVisibility(View.VISIBLE);
		}else {
			bindLayout.setVisibility(View.GONE);
		}
		bindLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(v);
				new NoticeDialog(activity, new ActionListener() {
					@Override
					public void onAction() {
					}
				});
			}
		});
		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClick(v);
				// Fetches the account info first; the share dialog opens only on success, and a
				// failure does nothing.
				LoginService.getInstance().getAccountInfo(activity, new AccountCallback() {
					@Override
					public void onSuccess(String cpid, String appid, String uid, String userName) {
						new ShareDialog(activity, cpid, uid, new ActionListener() {
							@Override
							public void onAction() {
							}
						});
					}

					@Override
					public void onFailure(String e) {
					}
				});
			}
		});

		// The entry matching the floating button closes the menu and restores the dotted
		// background.
		iconLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopup();
				refreshNewPoint();
			}
		});
		accounLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(v);
				iconPoint.setVisibility(View.GONE);
				// Passes the ids stored by showFloat (all "0" after showWithDefaults) and the
				// shared instance.
				ServicePopup.show(activity, serverId, sdkUid, roleId, instance);
			}
		});

		conLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(v);
				conPoint.setVisibility(View.GONE);
				clearNewPoint();
                // isContest defaults to true, so the first use registers an id, and later uses
                // reuse the stored "limsdkuid".
                boolean isContest = (boolean) PrefsUtil.get(activity, "isContest", true);
				if (isContest) {
					// Stays disabled until the register callback returns, so a second tap cannot
					// start a second registration.
					conLayout.setClickable(false);
					// Random ids in fixed digit ranges. Example: a random value of 0.5 gives
					// userId (0.5 * 9 + 1) * 10000 = 55000; userId spans 10000 to 99999 and appId
					// spans 100000 to 999999.
					int userId = (int) ((Math.random() * 9 + 1) * 10000);
					int appId = (int) ((Math.random() * 9 + 1) * 100000);
					LogUtil.d("注册客服");
					LoginService.getInstance().register(activity, userId + "", appId + "", "", false, new RegisterCallback() {
						@Override
						public void onError(String errorCode) {
							conLayout.setClickable(true);
							Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String usrid) {
                            conLayout.setClickable(true);
                            PrefsUtil.put(activity, "isContest", false);
							PrefsUtil.put(activity, "limsdkuid", usrid);
							// The chat view opens only when "isShowContact" is stored as "1".
							if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
								EyouSDK.getInstance().showIM("0", usrid, "0");
							}
						}
					});
				} else {
					LogUtil.d("调用客服" + PrefsUtil.get(activity, "limacciud", ""));
					if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
						EyouSDK.getInstance().showIM("0", (String) PrefsUtil.get(activity, "limsdkuid", ""), "0");
					}
				}


			}
		});

		appLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no handleClick call here, so the menu stays open.
				EyouSDK.getInstance().goGooglePlay(activity, "com.zalbezo.app");
			}
		});
		facebookLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClick(v);
				// Opens a page for the account's uid only after the account lookup succeeds.
				LoginService.getInstance().getAccountInfo(activity, new AccountCallback() {
					@Override
					public void onSuccess(String cpid, String appid, String uid, String userName) {
						ZalbeZoUtil.getInstance().openFacebookApp(activity, uid);
					}

					@Override
					public void onFailure(String e) {
					}
				});
			}
		});
		settingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(v);
				// OK removes the floating view, and Cancel only closes the dialog.
				HideConfirmDialog.HideConfirmDialogBuilder builder = new HideConfirmDialog.HideConfirmDialogBuilder(activity);
				builder.setOkListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeFloat();
					}
				});
				builder.setCancelListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

	}
	/**
	 * When ClickGuard reports a fast repeat, only the dismissal is skipped; callers still go on
	 * with their own action.
	 */
	public void handleClick(View v) {
		if (ClickGuard.isFastClick(v.getId())) {
			return;
		}
		dismissPopup();
	}

	/**
	 * Closes the menu if it is open and restarts the idle timer so the button docks again.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (rootView != null) {
			startIdleTimer();
		}
	}

}
