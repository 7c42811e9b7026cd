/*
 * Adapts the Eyou SDK to the ThridPartyPlatform contract: init, login, logout, role data, Google
 * payment, and extra calls reached by name through invokeMethod. Login fetches the Eyou instance
 * into mApi, stores the account in mUid, and hands it to doFusionSdkLogin, which builds its
 * request through getLoginParam. setRoleData records the role and server ids, and both payment and
 * invokeMethod read these three stored ids. Logout, role data, payment, onDestroy and
 * onActivityResult all check mApi, so they do nothing until a login has begun.
 */
package com.valrovan.sdk.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 昱游渠道对接
 */
@TargetApi(Build.VERSION_CODES.M)
public class EyouSdkPlatform extends ThridPartyPlatform {

	protected static final String TAG = "EyouSdkPlatform";

	protected static final String PAY_IDENTIFY = "eyou";
	protected EyouSDK mApi;

	protected String mServerId;
	protected String mRoleid;
	protected String mUid;

	@Override
	public void init(Activity activity, Properties properties, OnInitListener initListener) {

        // Success is reported as soon as sdkInitialize returns, without waiting for any Eyou
        // result.
        EyouSDK.sdkInitialize(activity);
        if (null != initListener) {
			initListener.onSuccess();
		}
	}

	@Override
	public void login(final Activity activity) {

        // Fetched lazily here, so mApi stays null until the first login.
        if (mApi == null){
            mApi = EyouSDK.getInstance();
        }
        mApi.login(activity, new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String account) {

                mUid = account;
                doFusionSdkLogin(activity, account);
            }

            @Override
            public void onLoginFailed(String error) {
                // Failures reach the game with code -201 and the error text from Eyou.
                CallbackHandler.onLoginFailure(-201, error);
            }
        });
    }

	@Override
	public void logout(Activity activity) {
		// Before any login mApi is null, so nothing is reset and no logout success is reported.
		if (mApi != null){
	    	mApi.setAutoLoginStauts(activity, false);
	        CallbackHandler.onLogoutSuccess();
        }
	}

	@Override
	public void exit(Activity activity, OnExitListener exitListener) {
		// No Eyou call is made here; when a listener is given, it is always sent down the
		// game-side exit path.
		if (exitListener != null) {
			exitListener.onGameExit();
		}
	}

	@Override
	public void setRoleData(Context context, GameRoleBean roleData) {
		if (mApi != null){
			mRoleid = roleData.getRoleid();
			mServerId = roleData.getServer_id();
			if (mServerId != null) {
				// Underscores are stripped before the value is used as the Eyou server id; for
				// example, s_12 becomes s12.
				mServerId = mServerId.replace("_","");
			}
        }
	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
		if (mApi != null){
	    	mApi.onDestroy();
		}
	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mApi!=null){
            mApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	protected JSONObject getLoginParam(String... args) throws JSONException {
		JSONObject params = new JSONObject();
		try {
			// args[0] holds the Eyou account. If no argument is given, the exception is caught and
			// an empty object is returned.
			params.put("uid", args[0]);
		}catch (Exception e){
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public void parseOrderAndPay(final Context context, JsonObject order, final OnChargeListener chargeListener) {
		if (mApi != null){
			// Falls back to server 1 when no role data has been set.
			String serverId = mServerId == null ? "1" : mServerId;
			String roleid = mRoleid;
			String sdkuid = mUid;
			String ctext = order.get("config").getAsJsonObject().get("ext").getAsString();
			String product = urldecode(order.get("order_name").getAsString(),order.get("cp_goodName").getAsString());
			// Sent to Eyou as a string. It is parsed with Long.parseLong only inside onSuccess to
			// fill the PayResult amount; for example, "600" becomes 600.
			final String amount = order.get("gold").getAsString();
			String cpOrderId = order.get("order_id").getAsString();

            String googleSku = "";
            try {
                 googleSku = order.get("config").getAsJsonObject().get("ext").getAsString();
            }catch (Exception e){

            }

			PayParam pp = new PayParam();
            pp.serverId = serverId;
            pp.roleid = roleid;
            pp.sdkuid = sdkuid;
            pp.product = product;
            pp.amount = amount;
            pp.googleSku =googleSku;
            pp.cpOrderId = cpOrderId;
            pp.ctext = ctext;
            // The context must be an Activity or the cast fails. The Eyou pay result reaches the
            // game's chargeListener through the Google pay listener.
            mApi.setOnGooglePayListener(new OnGooglePayListener() {
                @Override
                public void onSuccess() {
                    // A success is tagged egoogle, not PAY_IDENTIFY. A failure is reported as -204
                    // with the platform's pay-fail message.
                    PayResult payResult = new PayResult();
                    payResult.setAmount(Long.parseLong(amount));
                    payResult.setPayIdentify("egoogle");
                    chargeListener.onSuccess(payResult);
                }

                @Override
                public void onFaile() {
                    chargeListener.onFailure(-204, Constant.Message.PLATFORM_PAY_FAIL);
                }
            });
            mApi.eyouPay((Activity) context,pp);

        }
	}

	@Override
	public Object invokeMethod(final Activity activity, String method, String params) {

		// mApi is set only on login; these calls take the Eyou instance directly, so they work before it.
		final EyouSDK api = EyouSDK.getInstance();
		// Names that match no branch do nothing. The method returns null in every case, and any
		// results travel through CallbackHandler.compatCallback instead.
		if ("startForGift".equals(method)) {
			api.startForGift(activity, mServerId,mUid,mRoleid);
		}else if ("goGooglePlay".equals(method)) {
			api.goGooglePlay(activity,activity.getPackageName());
		}else if ("morePay".equals(method)) {
			api.morePay(activity, mServerId,mUid,mRoleid,"");
		}else if ("getFacebookQuantity".equals(method)) {
			api.initEyouServiceInfo(activity,mServerId,mUid,mRoleid,new OnActiveListener() {
				@Override
				public void onSuccess(boolean isShowFb, boolean isMorePay, boolean isFacebookEffect, boolean hasLineFive) {
					boolean istwd = api.isTWDCurrency(activity);
					// The nested ternary gives 0 when Facebook is hidden, 1 when it is shown
					// without the effect flag, and 2 when it is shown with it.
					int facebook = isShowFb?isFacebookEffect?2:1:0;
					int fiveStars = hasLineFive?1:0;
					// Forced to 0 when isMorePayPlatform is true; otherwise it is 1 or 0 from
					// Eyou's isMorePay.
					int morepay = isMorePayPlatform()?0:isMorePay?1:0;
					int twCurrency = istwd?1:0;

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("facebook",facebook);
						jsonObject.put("five",fiveStars);
						jsonObject.put("morepay",morepay);
						jsonObject.put("istwd",twCurrency);
						LogUtil.i(TAG,"getFacebookQuantity="+jsonObject.toString());
						// Delivered under the eyou identify on the OnFBListener channel, with the
						// callback name FbCountCallback.
						CallbackHandler.compatCallback(EyouSdkPlatform.PAY_IDENTIFY,"OnFBListener","FbCountCallback",jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else if ("getEyouService".equals(method)) {
			api.openCustomerService(mServerId,mUid,mRoleid);
		}else if ("isTWDCurrency".equals(method)) {
			// Answered synchronously, but the result is still delivered through compatCallback
			// rather than the return value.
			boolean istwd = api.isTWDCurrency(activity);
			int twCurrency = istwd?1:0;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("istwd",twCurrency);
				LogUtil.i(TAG,"isTWDCurrency="+jsonObject.toString());
				CallbackHandler.compatCallback(EyouSdkPlatform.PAY_IDENTIFY,"OnFBListener","isTWDCurrency",jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns false here, so morepay follows Eyou's answer; a subclass can override it to force
	 * the flag to 0.
	 */
	protected boolean isMorePayPlatform() {
		return false;
	}
}
