/*
 * Exposes one process-wide facade that games call for init, login, logout, role reporting,
 * payment, exit, phone checks and web pages, forwarding each call to a single SdkAgent. Most calls
 * are posted to the UI thread of the activity read from FusionSdkContext.initContext. Where a
 * listener is passed in, it is wrapped so that agent callbacks are posted back to that same thread
 * before they reach the game. Lifecycle hooks, invokeMethod and getChannelLabel instead run on the
 * caller's thread. The initing and initSucc flags are read and written only inside UI-thread
 * runnables, so init runs once and later calls report success straight away.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.open.CallbackHandler.OnVerifiMobileListener;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

public class ValroVanSdk {

	/**
	 * Built by the first getInstance call and shared after that; every later call returns it
	 * unchanged.
	 */
	private static ValroVanSdk sInstance;

	private SdkAgent mAgent;
	private Activity mMainActivity;//使能切换到主线程调用SDK的功能接口
	private boolean initing = false;
	/**
	 * Together the two flags give three states: idle when both are false, in flight when initing
	 * is true, and done when initSucc is true. A failure returns to idle, so init can be tried
	 * again.
	 */
	private boolean initSucc = false;

	private ValroVanSdk(Activity activity) {
		mAgent = new SdkAgent(activity);
		// Read once at construction, so every thread hop uses whatever activity FusionSdkContext
		// held at that moment, which may differ from the activity passed here.
		mMainActivity = FusionSdkContext.initContext;
	}

	/**
	 * Only the first caller's activity is used to build the agent, and later arguments are
	 * ignored. The method is synchronized, so two threads cannot both see null and build two
	 * agents.
	 */
	synchronized public static ValroVanSdk getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new ValroVanSdk(activity);
		}
		return sInstance;
	}

	/**
	 * 初始化接口，已初始化成功时直接回调成功
	 */
	public void valroVanInit(final Activity activity, final AppInfo appInfo, final OnInitListener initListener) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A call that arrives while an init is in flight is dropped, and its listener is
				// never called.
				if (!initing) {
					if(initSucc){
						if (initListener != null) {
							initListener.onSuccess();
						}
					}else {
						// Set before calling the agent, so any init call queued behind this one
						// sees the in-flight state.
						initing = true;
						mAgent.valroVanInit(activity, appInfo,
								new OnInitListener() {
									@Override
									public void onSuccess() {
										// The agent may answer on any thread, so the result is
										// posted back to the UI thread before the flags change.
										mMainActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(initListener!=null){
														initListener.onSuccess();
													}
													// The flags change only after the game's callback
													// returns. A new init started from inside onSuccess
													// is already on the UI thread, so it runs at once,
													// sees initing still true, and is dropped.
													initSucc = true;
													initing = false;
												}
										});
									}

									@Override
									public void onFailure(final int errorCode, final String errorMsg) {
										mMainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(initListener!=null){
													initListener.onFailure(errorCode,errorMsg);
												}
												// Clearing both flags lets the next call start a
												// fresh attempt.
												initSucc = false;
												initing = false;
											}
										});
									}
								});
					}
				}
			}
		});
	}

	/**
	 * The lifecycle hooks pass straight through to the agent on the caller's thread, without the
	 * UI-thread hop used by the feature calls.
	 */
	public void onCreate(Activity activity) {
		mAgent.onCreate(activity);
	}

	public void onStop(Activity activity) {
		mAgent.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		mAgent.onDestroy(activity);
	}

	public void onResume(Activity activity) {
		mAgent.onResume(activity);
	}

	public void onPause(Activity activity) {
		mAgent.onPause(activity);
	}

	public void onStart(Activity activity) {
		mAgent.onStart(activity);
	}

	public void onRestart(Activity activity) {
		mAgent.onRestart(activity);
	}

	public void onNewIntent(Intent intent) {
		mAgent.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mAgent.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		mAgent.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	/**
	 * 登录接口
	 *
	 * @param activity
	 */
	public void valroVanLogin(final Activity activity) {
		// Only the request is posted here; this facade takes no login listener.
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAgent.valroVanLogin(activity);
			}
		});
	}

	/**
	 * 注销接口
	 *
	 * @param activity
	 */
	public void valroVanLogout(final Activity activity) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAgent.valroVanLogout(activity);
			}
		});
	}

	/**
	 * 上报角色数据
	 *
	 * @param gameRole
	 * @param context
	 */
	public void setRoleData(final Context context, final GameRoleBean gameRole) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAgent.setRoleData(context, gameRole);
			}
		});
	}

	/**
	 * 退出接口
	 *
	 * @param activity
	 * @param exitListener
	 */
	@Deprecated
	public void ValroVanExit(Activity activity, OnExitListener exitListener) {
		// Forwards to the lower-case method, so both names behave the same way.
		valroVanExit(activity, exitListener);
	}

	public void valroVanExit(final Activity activity, final OnExitListener exitListener) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each exit outcome is reposted to the UI thread, and is skipped entirely when no
				// listener was given.
				mAgent.valroVanExit(activity, new OnExitListener() {
					@Override
					public void onGameExit() {
						if(exitListener!=null){
							mMainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									exitListener.onGameExit();
								}
							});
						}
					}

					@Override
					public void onChannelExit() {
						if(exitListener!=null){
							mMainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									exitListener.onChannelExit();
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * @param context       Activity Context
	 * @param CpOrderId     游戏订单id
	 * @param orderName     商品名称
	 * @param amount        金额
	 * @param serverId      区服id
	 * @param roleName      角色名称
	 * @param roleLevel     角色等级
	 * @param isFiexdCharge 是否固定金额 true=固定金额 false=可以输入金额
	 * @param extension     自定义参数
	 * @param chargeListener
	 */
	public void valroVanCharge(final Context context, final String CpOrderId, final String orderName, final long amount,
							final String serverId, final String roleName, final String roleLevel,
							final boolean isFiexdCharge, final String extension, final OnChargeListener chargeListener) {

		// Forwards with an empty flag, so both overloads reach the agent through the same posted
		// path.
		valroVanCharge( context, CpOrderId,  orderName,  amount,
				serverId,  roleName,  roleLevel,
				isFiexdCharge,  extension, "", chargeListener);
	}

	/**
	 * @param context       Activity Context
	 * @param CpOrderId     游戏订单id
	 * @param orderName     商品名称
	 * @param amount        金额
	 * @param serverId      区服id
	 * @param roleName      角色名称
	 * @param roleLevel     角色等级
	 * @param isFiexdCharge 是否固定金额 true=固定金额 false=可以输入金额
	 * @param extension     自定义参数
	 * @param flag          标识参数
	 * @param chargeListener
	 */
	public void valroVanCharge(final Context context, final String CpOrderId, final String orderName, final long amount,
							final String serverId, final String roleName, final String roleLevel,
							final boolean isFiexdCharge, final String extension, final String flag, final OnChargeListener chargeListener) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The amount passes through unchanged as a long. The agent's result reaches the
				// game on the UI thread through the wrapper below, and nothing is delivered if
				// chargeListener is null.
				mAgent.valroVanCharge(context, CpOrderId, orderName, amount, serverId, roleName, roleLevel, isFiexdCharge, extension,flag,
						new OnChargeListener() {
							@Override
							public void onSuccess(final PayResult payResult) {
								if (chargeListener != null) {
									mMainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											chargeListener.onSuccess(payResult);
										}
									});
								}
							}

							@Override
							public void onFailure(final int errorCode, final String errorMsg) {
								if (chargeListener != null) {
									mMainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											chargeListener.onFailure(errorCode, errorMsg);
										}
									});
								}
							}
						});
			}
		});
	}
	
	/**
	 * invokeMethod 预留接口
	 * @param activity
	 * @param methodName
	 * @param params eg:{\"params1\":1465638400,"params2":\"2\"}
	 * @return
	 */
	public Object valroVanInvokeMethod(Activity activity, String methodName, String params) {
		// Runs synchronously on the caller's thread and returns whatever the agent returns.
		return mAgent.valroVanInvokeMethod(activity,methodName,params);
	}

	/**
	 * 手机验证接口
	 * @param context
	 * @param onVerifiMobileListener
	 */
	public void valroVanVerifiMobile(final Context context, final OnVerifiMobileListener onVerifiMobileListener) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the same wrap-and-repost pattern as charge, so the game only ever sees the
				// verification result on the UI thread.
				mAgent.valroVanVerifiMobile(context, new OnVerifiMobileListener() {
					@Override
					public void onSuccess() {
						if (onVerifiMobileListener != null) {
							mMainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onVerifiMobileListener.onSuccess();
								}
							});
						}
					}

					@Override
					public void onFailure(final int errorCode, final String errorMsg) {
						if (onVerifiMobileListener != null) {
							mMainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onVerifiMobileListener.onFailure(errorCode, errorMsg);
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * 手机绑定接口
	 * @param activity
	 */
	public void valroVanBindPhone(final Activity activity){
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAgent.valroVanBindPhone(activity);
			}
		});
	}

	/**
	 * 打开网页接口
	 * @param activity
	 * @param url
	 */
	public void valrovanOpenWeb(final Activity activity,final String url){
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAgent.valrovanOpenWeb(activity, url);
			}
		});
	}

	/**
	 * 渠道标签 具体的渠道标签
	 * @param activity
	 * @return
	 */
	public String getChannelLabel(Activity activity) {
		// Not posted, so the label comes back directly to the caller.
		return mAgent.getChannelLabel(activity);
	}

	/**
	 * 取得绑定key
	 * @return
	 */
	@Deprecated
	private String getVertifyKey() {
		return mAgent.getVerifyKey();
	}

	/**
	 * Reads through to the agent with no caching.
	 */
	private String getVerifyKey(){return mAgent.getVerifyKey();}
	/**
	 * 是否打开了绑定手机验证
	 *
	 * @return
	 */
	@Deprecated
	private boolean isVertify() {
		return mAgent.isVerify();
	}

	private boolean isVerify() {return mAgent.isVerify();}

	/**
	 * 取得当前h5游戏Url
	 * @return
	 */
	private String getH5Url() {
		return mAgent.getH5Url();
	}
}
