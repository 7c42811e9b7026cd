/*
 * Acts as the entry point a game host calls. It is a singleton whose construction configures
 * login, payment tracking, the Facebook and Google helpers and the floating view, and handles push
 * extras in the launch intent. Its methods then pass pay, gift, IM, login and tracking requests to
 * dialogs and helpers, often after an empty check on server, role and user ids and a ClickGuard
 * double-click check. The static mActivity is shared by all methods and replaced on each
 * sdkInitialize. The host forwards onActivityResult so results reach Facebook, Google pay and
 * sign-in, the IM dialog and EyouPermission. onDestroy clears the instance so the next initialize
 * builds it again.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.facebook.FacebookHelper;
import com.zalbezo.gp.floats.FloatLayoutManager;
import com.zalbezo.gp.google.GoogleManager;
import com.zalbezo.gp.listener.AliPayListener;
import com.zalbezo.gp.listener.ImCallback;
import com.zalbezo.gp.listener.InitCallback;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.listener.OnDoneListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.listener.OnStateListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.ExitDialog;
import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.ui.ImDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.PayDialog;
import com.zalbezo.gp.ui.PayWebDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.DateUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PayRecordStore;
import com.zalbezo.gp.utils.PrefsUtil;
import com.facebook.login.LoginManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class EyouSDK {

    /**
     * Cleared in onDestroy, so the next sdkInitialize or getInstance builds a new instance and
     * runs initSDK again.
     */
    private  static EyouSDK instance = null;
    /**
     * This is the same code EyouPermission.onActivityResult treats as the storage check.
     * showSettingDialog uses it for any first denied permission other than camera and audio.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Used by most methods. Every sdkInitialize overwrites it, even when the instance already
     * exists.
     */
    private  static Activity mActivity;
    /**
     * The dialogs are kept in fields so their button listeners can dismiss them. mMaterialDialog
     * is the settings prompt and mMaterialDialog2 the explanation.
     */
    private ExitDialog mMaterialDialog;
    private ExitDialog mMaterialDialog2;

    /**
     * Read by morePay when it opens each PayWebDialog, so it must be set before that call.
     */
    public OnMorePayListener onMorePayListener;
    private AliPayListener onAliPayListener;
    /**
     * False while an IM request is pending; both ImCallback methods set it back to true.
     */
    private boolean isimshow = true;
    /**
     * False from the Google pay call until its OnDoneListener runs.
     */
    private boolean payStatus=true;


    /**
     * 初始化
     *
     * @param activity
     * @return
     */
    public static EyouSDK  sdkInitialize(Activity activity) {
        // Double-checked creation: only the first call, or the first after onDestroy, constructs
        // the SDK and so runs initSDK and the push handling. Later calls only swap the stored
        // activity.
        mActivity = activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }


    /**
     * 初始化
     *
     * @param activity
     * @return
     */
    public static EyouSDK  sdkInitialize(Activity activity, String... permission) {
        mActivity = activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }


    /**
     * 初始化
     *
     * @param activity
     * @return
     */
    public static EyouSDK  sdkInitialize(Activity activity, OnPermissionListener onPermissionListener) {
        mActivity = activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }


    public static EyouSDK  getInstance() {

        // When no instance exists, as after onDestroy, it is rebuilt from the activity stored by
        // an earlier sdkInitialize.
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity);
                }
            }
        }
        return instance;

    }

    /**
     * 实例化 礼包
     *
     * @param activity
     */
    public void newGiftDialog(final Activity activity, String serverid, String sdkuid, String roleid, String ctext) {
        new GiftDialog(activity, serverid, sdkuid, roleid, ctext);
    }


    public EyouSDK(Context context) {
      LogUtil.d("Build.VERSION.SDK_INT"+Build.VERSION.SDK_INT);
        // initSDK runs before the intent is read. Both rely on mActivity, which sdkInitialize sets
        // before constructing.
        initSDK(context);
        if (mActivity.getIntent().getExtras() != null) {
            LogUtil.d("eyouPushClick"+ mActivity.getIntent().getExtras().getString("ePackage"));
            // With non-empty "eTag" and "ePackage", the store page for that package opens and the
            // activity finishes. With "eTag" but no "ePackage", the click is recorded. Without
            // "eTag", nothing happens.
            if (!ZalbeZoUtil.isNullOrEmpty( mActivity.getIntent().getExtras().getString("eTag"))) {
                if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("ePackage"))) {
                    ZalbeZoUtil.getInstance().goGooglePlay(context,mActivity.getIntent().getExtras().getString("ePackage"));
                    mActivity.finish();
                } else {
                    PayRecordStore.getInstance().onPushClick(mActivity);
                }
            }
        }
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initSDK(final Context context) {
        // SdkConfig is loaded before the login service and the other helpers are started.
        SdkConfig.getInstance(context).initConfig();

        // The state listener is registered only after LoginService reports init, and both of its
        // callbacks do nothing.
        LoginService.getInstance().init(context, new InitCallback() {
            @Override
            public void onInit(String msg) {
                //视窗状态监听
                LoginService.getInstance().setOnStateListener(context, new OnStateListener() {
                    @Override
                    public void onShow() {
                    }
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

        // context is cast to Activity here and in the finishing check below, so it must be an
        // Activity.
        PayRecordStore.init((Activity) context);

        FacebookHelper.getInstance().init(context);
        GoogleManager.getInstance().init(context);


        // At start, the float is shown only for an activity that is not finishing and when
        // "isShowFloat" is the string "1"; the default "0" keeps it hidden.
        if (!((Activity) context).isFinishing()) {
            if (FloatLayoutManager.getInstance(mActivity) != null) {
                if (PrefsUtil.get(mActivity, "isShowFloat", "0").equals("1")) {
                    FloatLayoutManager.getInstance(mActivity).showDefault();
                }
            }
        }
    }



    public void showSplash(Activity activity){
        new SplashView(activity).show();
    }


    /**
     * 支付方法
     *
     * @param context
     * @param PayParam googleSku       google平台商品sku
     *                              amount          商品金额
     *                              product         商品名称
     *                              sdkuid          用户唯一标识
     *                              serverId        服务器id
     *                              cpOrderId       透传cp 订单号
     */
    public void eyouPay(final Activity context, final PayParam PayParam) {
        // A null PayParam returns silently, and a PayParam failing checkParam shows a toast and
        // returns.
        if (PayParam != null) {
            if (!PayParam.checkParam()) {
                Toast.makeText(context, "payParam is null", Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtil.d("time"+DateUtil.getInstance().getCurrentTime());
            // "locktime" falls back to a fixed string when unset. DateUtil.getTimeDiff compares it
            // to now, and Integer.valueOf throws NumberFormatException if the result is not an
            // integer string.
            String time = PrefsUtil.get(context,"locktime", "2017-04-9 17:54")+"";
            int s=Integer.valueOf(DateUtil.getInstance().getTimeDiff(time, DateUtil.getInstance().getCurrentTime()));
            // Payment is blocked when the preference keyed by this sdkuid is "1" and the
            // difference is under 6. For example, flag "1" with s = 4 shows the paydb_error toast,
            // while s = 6 goes on. Any other flag value never blocks.
            if( PrefsUtil.get(context, PayParam.sdkuid, "0").equals("1")&&s<6){
                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "paydb_error"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
          LoginService.getInstance().saveRoleInfo(context, PayParam.roleid ,PayParam.sdkuid);

            // The pay channel comes from the "eyoupay" data entry and defaults to "egoogle".
            // trackPay runs before routing, so it records even when the Google branch is skipped
            // because a purchase is pending.
            String channel = ZalbeZoUtil.getDatainfo(context, "eyoupay") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(context, "eyoupay");
            PayRecordStore.getInstance().trackPay(mActivity, PayParam.amount, PayParam.cpOrderId);


            // Any channel except "egoogle" opens the web pay dialog with the server, role, user
            // and ctext only. Product, amount and sku go only to the Google path.
            if (!channel.equals("egoogle")) {
                PayWebDialog.open(context, PayParam.serverId, PayParam.roleid, PayParam.sdkuid, PayParam.ctext);
            } else {
                // Only one Google purchase runs at a time. A second eyouPay before onDone passes
                // the checks and tracking but starts no purchase.
                if(payStatus) {
                    payStatus=false;
                    GooglePayHelper.getInstance(context).pay(context, PayParam.serverId, PayParam.roleid, PayParam.sdkuid, PayParam.product, PayParam.amount, PayParam.cpOrderId, PayParam.googleSku, PayParam.ctext, new OnDoneListener() {
                        @Override
                        public void onDone() {
                            payStatus=true;
                        }
                    });
               }
             }
        }
    }


    public void setOnAliPayListener(final AliPayListener onAliPayListener) {
        this.onAliPayListener = onAliPayListener;
    }


    /**
     * @param onMorePayListener
     *                 多笔支付回调
     */

    public void setOnMorePayListener(final OnMorePayListener onMorePayListener) {
        this.onMorePayListener = onMorePayListener;
    }



    /**
     * Google支付回调
     *
     * @param onGooglePayListener
     */
    public void setOnGooglePayListener(OnGooglePayListener onGooglePayListener) {
        // GooglePayHelper keeps the listener for the helper tied to mActivity.
        GooglePayHelper.getInstance(mActivity).setPayListener(onGooglePayListener);
    }

    /**
     * 打开支付
     *
     * @param activity
     *
     * @param onCallBackListener
     */

    public  void openGoogleWebPay(final Activity activity, String keyid, String sdkuid, String roleid, OnCallBackListener onCallBackListener) {

        // The arguments go to PayDialog with the role id before the user id and an empty string
        // last, and the dialog is then shown.
        PayDialog.getInstance(activity,keyid,roleid,sdkuid,"", onCallBackListener).show();

    }

    /**
     * 多笔支付
     *
     * @param activity
     */
    public void morePay(final Activity activity, String serverid, String sdkuid, String roleid, String ctext) {
        // Requires non-empty server, role and user ids. ClickGuard drops a fast repeat call.
        if (ZalbeZoUtil.isNullOrEmpty(serverid) || ZalbeZoUtil.isNullOrEmpty(roleid) || ZalbeZoUtil.isNullOrEmpty(sdkuid)) {
            Toast.makeText(activity, "please chec serverid or roleid or sdkuid",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ClickGuard.isFastDoubleClick()) {
            PayWebDialog payWebDialog = new PayWebDialog(activity, serverid, sdkuid, roleid, ctext);
            payWebDialog.setMorePayListener(onMorePayListener); //多笔支付
        }
    }


    /**
     * 跳转Google商店
     *
     * @param context
     * @param packageName 包名
     *
     */
    public void goGooglePlay(Context context,String packageName) {
        // ClickGuard drops rapid repeat calls.
        if (!ClickGuard.isFastDoubleClick()) {
            ZalbeZoUtil.getInstance().goGooglePlay(context,packageName);
        }

    }

    /**
     * After the empty-id check, the session is registered with the game id and client secret from
     * SdkConfig.
     */
    public void initEyouServiceInfo(final Activity activity, String serverid, String sdkuid, String roleid, OnActiveListener onActiveListener) {
        if (ZalbeZoUtil.isNullOrEmpty(serverid) || ZalbeZoUtil.isNullOrEmpty(roleid) || ZalbeZoUtil.isNullOrEmpty(sdkuid)) {
            Toast.makeText(activity, "please chec serverid or roleid or sdkuid",
                    Toast.LENGTH_SHORT).show();
            return;
        } else {

            LoginService.getInstance().initServiceInfo(activity, SdkConfig.getInstance(activity).gameId, SdkConfig.getInstance(activity).clientSecret, serverid, sdkuid, roleid, onActiveListener);

            // "onGetSuccess" is reset to false for each session registered this way.
            PrefsUtil.put(activity, "onGetSuccess", false);

            FloatLayoutManager.getInstance(activity).hideFloat();
            if (FloatLayoutManager.getInstance(activity) != null) {
                // When "isShowFloat" is "1", the float is hidden and shown again with this server,
                // user and role.
                if (PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
                    FloatLayoutManager.getInstance(activity).hideFloat();
                    FloatLayoutManager.getInstance(activity).showFloat(serverid, sdkuid, roleid);
                }
            }
            return;
        }
    }

    /**
     * @param serverid 服务器id
     * @param sdkuid   sdk返回用户id
     * @param roleid   角色id
     * @param ctext    透传字段
     *                 登录成功 初始化接口
     */

    public void initEyouServiceInfo(final Activity activity, String serverid, String sdkuid, String roleid, String ctext, OnActiveListener onActiveListener) {
        // Registers the same way but without the empty-id check or the reset of "onGetSuccess".
        // The float is shown with the given ids when "isShowFloat" is "1".
        LoginService.getInstance().initServiceInfo(activity, SdkConfig.getInstance(activity).gameId, SdkConfig.getInstance(activity).clientSecret, serverid, sdkuid, roleid, onActiveListener);

        if (PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
            FloatLayoutManager.getInstance(activity).showFloat(serverid, sdkuid, roleid);
        }
    }






    public void startForGift(final Activity activity, final String serverid, final String sdkuid, final String roleid, String ctext) {
        // The gift dialog opens only with non-empty ids and outside ClickGuard's window.
        if (ZalbeZoUtil.isNullOrEmpty(serverid) || ZalbeZoUtil.isNullOrEmpty(roleid) || ZalbeZoUtil.isNullOrEmpty(sdkuid)) {
            Toast.makeText(activity, "please chec serverid or roleid or sdkuid",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ClickGuard.isFastDoubleClick()) {
            new GiftDialog(activity, serverid, sdkuid, roleid ,ctext);
        }

    }

    public void startForGift(final Activity activity, final String serverid, final String sdkuid, final String roleid){
        // Skips the id check and passes an empty ctext.
        if (!ClickGuard.isFastDoubleClick()) {
            new GiftDialog(activity, serverid, sdkuid, roleid ,"");
        }
    }


    public void setAutoLoginStauts(Context context,boolean status){
        // Stores the auto-login status, then signs out of Facebook and Google and hides the float.
        // The cast requires context to be an Activity.
        ZalbeZoUtil.getInstance().setAutoLoginStauts(context,status);
        LoginManager.getInstance().logOut();
        if (FloatLayoutManager.getInstance((Activity) context) != null) {
            FloatLayoutManager.getInstance((Activity) context).hideFloat();
        }
        GoogleManager.getInstance().signOut();
    }




    /**
     * 是否启动多笔支付
     *
     * @param context
     * @return  boolean
     */

    public Boolean isOpenMorePay(Context context) {
        return ZalbeZoUtil.getInstance().isOpenMorePay(context);
    }


    /**
     * 是否台湾渠道
     *
     * @param context
     * @return  boolean
     */

    public Boolean isCurrency(Context context) {
        // Returns the same result as isTWDCurrency.
        return  isTWDCurrency(context);
    }



    /**
     * 是否台湾渠道
     *
     * @param context
     * @return  boolean
     */

    public Boolean isTWDCurrency(Context context) {
        return ZalbeZoUtil.getInstance().isTWDCurrency(context);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook sees every result. Code 10001 goes to Google pay and RC_SIGN_IN to Google
        // sign-in. RESULT_OK builds a new ImDialog to handle the result, and RESULT_CANCELED
        // clears ImDialog callbacks. EyouPermission gets every result last and acts only on 300 to
        // 302.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            GooglePayHelper.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GoogleManager.RC_SIGN_IN) {
            GoogleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            new ImDialog(mActivity).handleActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            ImDialog.clearCallbacks();
        }

        EyouPermission.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 顶部登录的方法
     *
     * @param activity
     */
    public void login(final Activity activity,OnLoginListener onLoginListener) {
        // The login outcome is reported through onLoginListener by LoginDialog.
        new LoginDialog(activity,onLoginListener);
    }


    public void showIM(String serverid, String sdkuid, String roleid) {
        if (ZalbeZoUtil.isNullOrEmpty(serverid) || ZalbeZoUtil.isNullOrEmpty(roleid) || ZalbeZoUtil.isNullOrEmpty(sdkuid)) {
            Toast.makeText(mActivity, "please chec serverid or roleid or sdkuid",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the click guard and isimshow must pass. isimshow stays false until LoginService
        // calls onSuccess or onFail, so repeat calls in between do nothing.
        if (!ClickGuard.isFastDoubleClick()&&isimshow) {
            isimshow=false;
            LoginService.getInstance().showIM(mActivity, serverid, sdkuid, roleid, new ImCallback() {
                @Override
                public void onSuccess() {
                    isimshow=true;
                }

                @Override
                public void onFail() {
                    isimshow=true;
                }

            });

        }
    }




    public String getGameID(Activity activity) {
        return SdkConfig.getInstance(activity).gameId;
    }


    public void openCustomerService(String serverid, String sdkuid, String roleid) {
        // IM opens only when "isShowContact" is "1", and showIM then applies its own id check and
        // guards.
        if (PrefsUtil.get(mActivity, "isShowContact", "0").equals("1")) {
            getInstance().showIM(serverid, sdkuid, roleid);
        }
    }





    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        LogUtil.d("onDestroy");
        // The Google pay helper is released while mActivity is still set. Clearing instance makes
        // the next getInstance or sdkInitialize rebuild the SDK.
        GooglePayHelper.getInstance(mActivity).release();
         instance = null;
        ZalbeZoUtil.getInstance().clean();
        if (FloatLayoutManager.getInstance(mActivity) != null) {
            FloatLayoutManager.getInstance(mActivity).hideFloat();
        }

        // The float manager is reset after hiding, so a rebuilt SDK starts from its initial state.
        FloatLayoutManager.getInstance(mActivity).reset();
    }

    /**
     *
     *
     * @param context
     * @param event_code 事件码
     * @param event_time 事件执行时间
     * @param is_finish 是否完成
     * @param level 当前等级
     * @param event_name 描述
     *
     */
    public void levelTrack(Context context,String event_code , String event_time ,String is_finish , String level , String event_name ) {
        // Passes the values to PayRecordStore unchanged.
        PayRecordStore.getInstance().levelTrack(context,event_code,event_time,is_finish,level,event_name);
    }


    /**
     *
     *事件/时间追踪
     * @param context
     * @param event_code 事件码
     * @param event_time 事件执行时间
     * @param serverid 区服id
     * @param sdkuid 用户id
     * @param roleid 角色id
     */

    public void timeTrack(Context context,String event_code ,String event_time , String serverid ,String sdkuid , String roleid) {
        // Passes the values to PayRecordStore unchanged.
        PayRecordStore.getInstance().timeTrack(context,event_code,event_time,serverid,sdkuid,roleid);
    }


    public void requestPermission(String[] permission, final OnPermissionListener listener) {

        // Runs AndPermission's runtime request for the given permissions, and a grant reports
        // onSuccess.
        AndPermission.with(mActivity)
                .runtime()
                .permission(permission)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (listener != null) {

                            listener.onSuccess();
                        }
                    }


                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        LogUtil.d("permissions"+permissions);

                        // onFail is reported before any dialog, so the listener hears of the
                        // failure even if the user later grants access in settings. That later
                        // result goes to EyouPermission.onActivityResult and the listener stored
                        // there.
                        if (listener != null) {
                            listener.onFail();
                        }
                        // A permission denied for good leads to the settings prompt. Otherwise an
                        // explanation dialog appears whose button only dismisses it, without
                        // asking again.
                        if (AndPermission.hasAlwaysDeniedPermission(mActivity, permissions)) {
                            // 这些权限被用户总是拒绝。
                            showSettingDialog(mActivity, permissions,listener);

                        } else {
                            mMaterialDialog2 = new ExitDialog(mActivity)
                                    .setTitle(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_directions")))
                                    .setMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_reason")))
                                    .setPositiveButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_resume")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog2.dismiss();
                                        }
                                    });
                            mMaterialDialog2.show();
                        }

                    }

                })
                .start();


    }

    public void showSettingDialog(Context context, final List<String> permissions,OnPermissionListener listener) {
            // The button picks the request code from the first denied permission: CAMERA gives
            // 301, RECORD_AUDIO gives 302, and anything else gives 300. For example, denied
            // [RECORD_AUDIO, WRITE_EXTERNAL_STORAGE] gives 302, so only audio is checked again on
            // return.
            mMaterialDialog = new ExitDialog(mActivity)
                    .setTitle(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_title_permission_failed")))
                    .setMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_message_permission_failed")))
                    .setPositiveButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_setting")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            if (permissions.get(0).equals("android.permission.CAMERA")) {
                                setPermission(301);
                            } else if (permissions.get(0).equals("android.permission.RECORD_AUDIO")) {
                                setPermission(302);
                            } else {
                                setPermission(REQUEST_CODE_SETTING);
                            }
                        }
                    });

            mMaterialDialog.show();
        }

        private void setPermission(int requestCode) {
            // Opens the app's settings screen through AndPermission. The host's onActivityResult
            // receives requestCode on return, and EyouSDK.onActivityResult passes it on to
            // EyouPermission.
            AndPermission.with(mActivity)
                    .runtime()
                    .setting()
                    .start(requestCode);

        }

}
