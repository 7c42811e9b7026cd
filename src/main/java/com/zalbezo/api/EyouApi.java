/*
 * Acts as the SDK's public entry point for the game client as a single shared object. Each method
 * hands its arguments unchanged to a method on the SdkCore singleton and returns that method's
 * result, if it has one. Login, registration, password recovery, Google and Facebook sign-in,
 * Google Play payment, gift and IM dialogs, and the host activity's lifecycle callbacks all go
 * through this one path. The class keeps no state beyond its own instance, so the only call order
 * it imposes itself is the order inside initEyouServiceInfo.
 */
package com.zalbezo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.listener.OnDialogShowListener;
import com.zalbezo.gp.listener.OnFacebookLoginListener;
import com.zalbezo.gp.listener.OnGoogleLoginListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnIMLoadingListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.model.PayParam;

import java.util.ArrayList;
import java.util.HashMap;

public class EyouApi {
    private static EyouApi instance = null;

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static EyouApi getInstance() {
        if (instance == null) {
            synchronized (EyouApi.class) {
                if (instance == null) {
                    instance = new EyouApi();
                }
            }
        }
        return instance;
    }

    //初始化
    public void init(Activity activity) {
        // No null or repeat-call checking happens here; the activity goes straight to SdkCore.
        SdkCore.getInstance().init(activity);
    }

    //账号登录
    public void loginForNative(Activity activity, String Login_name, String Login_password, OnCallBackListener onCallBackListener) {
        // The credentials are forwarded as given, without trimming or validation. The method
        // returns nothing, so any outcome has to come back through the listener.
        SdkCore.getInstance().loginForNative(activity, Login_name, Login_password, onCallBackListener);
    }

    /**
     * This calls the same SdkCore.initPay that initEyouServiceInfo calls, so a host that uses both
     * runs it twice.
     */
    public void initpay(Activity mActivity) {
        SdkCore.getInstance().initPay(mActivity);
    }

    //google登录
    public void loginForGoogle(Activity activity, String accid, String email, OnGoogleLoginListener onGoogleLoginListener) {
        SdkCore.getInstance().loginForGoogle(activity, accid, email, onGoogleLoginListener);
    }

    public void getAdvertisingId(Activity activity, String userName, String pwd, String uid) {
        SdkCore.getInstance().getAdvertisingId(activity, userName, pwd, uid);
    }

    //facebook
    public void accFaceookData(Activity activity, HashMap<String, String> map) {
        // The spelling differs from the SdkCore.accFacebookData it calls, and the map object
        // itself is passed on.
        SdkCore.getInstance().accFacebookData(activity, map);
    }

    public void loginForFacebook(Activity activity, String token, OnFacebookLoginListener onFacebookLoginListener) {
        SdkCore.getInstance().loginForFacebook(activity, token, onFacebookLoginListener);
    }

    //IM社區
    public void showIM(Activity mActivity, String serverid, String roleid, String sdkuid, OnIMLoadingListener onIMLoadingListener) {
        SdkCore.getInstance().showIM(mActivity, serverid, roleid, sdkuid, onIMLoadingListener);
    }

    //跳GP
    public void goGooglePlay(Context context, String pacageName) {
        SdkCore.getInstance().goGooglePlay(context, pacageName);
    }

    //初始化支付信息
    public void initEyouServiceInfo(Activity activity, String serverId, String roleid, String sdkuid, OnActiveListener onActiveListener) {
        // Keep this order: initPay runs first, and only then does initServiceInfo receive the
        // server, role and SDK user ids together with the listener.
        SdkCore.getInstance().initPay(activity);
        SdkCore.getInstance().initServiceInfo(activity, serverId, roleid, sdkuid, onActiveListener);
    }

    //礼包
    public void startForGift(Activity activity, String serverid, String roleid, String sdkuid) {
        SdkCore.getInstance().startForGift(activity, serverid, roleid, sdkuid);
    }

    //查看后台是否配置
    public Boolean isOpenMorePay(Context context) {
        return SdkCore.getInstance().isOpenMorePay(context);
    }

    //Morepay支付
    public void morePay(Activity activity, String serverId, String roleid, String sdkuid, String cText) {
        SdkCore.getInstance().morePay(activity, serverId, roleid, sdkuid, cText);
    }

    //google 支付 商店
    public void openGoogleWebPay(Activity activity, String serverId, String roleid, String sdkuid, OnCallBackListener onCallBackListener) {
        SdkCore.getInstance().openGoogleWebPay(activity, serverId, roleid, sdkuid, onCallBackListener);
    }

    //google api
    public void setOnGooglePayListener(Activity mActivity, OnGooglePayListener onGooglePayListener) {
        SdkCore.getInstance().setOnGooglePayListener(mActivity, onGooglePayListener);
    }

    //google支付
    public void eyouPay(Activity activity, PayParam payParam) {
        // The delegate's name differs here (pay), as it does for findMyWord (findPassword),
        // registForNative (registerForNative), setAutoLoginStauts (setAutoLoginStatus) and
        // getGameID (getGameId). Search by the SdkCore name when tracing a call.
        SdkCore.getInstance().pay(activity, payParam);
    }

    //获取google商品
    public void getPrice(Activity mActivity, ArrayList<String> skuList, OnQueryPricesListener onQueryPricesListener) {
        SdkCore.getInstance().getPrice(mActivity, skuList, onQueryPricesListener);
    }

    public void showFloatPhoneMimaDialog(Activity activity, String sdkuid, OnDialogShowListener onDialogShowListener) {
        SdkCore.getInstance().showFloatPhoneMimaDialog(activity, sdkuid, onDialogShowListener);
    }

    public void showFloatPhoneDialog(Activity activity, String serverid, String roleid, String sdkuid, OnDialogShowListener onDialogShowListener) {
        SdkCore.getInstance().showFloatPhoneDialog(activity, serverid, roleid, sdkuid, onDialogShowListener);
    }

    //礼包
    public void newGiftDialog(Activity activity, String serverId, String roleid, String sdkuid, String cText) {
        SdkCore.getInstance().newGiftDialog(activity, serverId, roleid, sdkuid, cText);
    }

    //忘记密码
    public void findMyWord(Activity activity, String userNameTxt, String emailTxt, OnCallBackListener onCallBackListener) {
        SdkCore.getInstance().findPassword(activity, userNameTxt, emailTxt, onCallBackListener);
    }

    //注册功能
    public void registForNative(Activity mActivity, String userNameTxt, String passWrodTxt, String passedtEmail, OnCallBackListener onRegistListener) {
        SdkCore.getInstance().registerForNative(mActivity, userNameTxt, passWrodTxt, passedtEmail, onRegistListener);
    }

    public void setAutoLoginStauts(Context context, boolean isAuto) {
        SdkCore.getInstance().setAutoLoginStatus(context, isAuto);
    }

    //查看后台是否配置
    public Boolean isCurrency(Context context) {
        return SdkCore.getInstance().isCurrency(context);
    }

    //本地本位币
    public void localCurrency(Activity activity) {
        SdkCore.getInstance().localCurrency(activity);
    }

    /**
     * This forwards the host's onActivityResult arguments unchanged. Nothing filters requestCode
     * here, so every result the host passes in reaches SdkCore.
     */
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        SdkCore.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    //请求权限
    public void requestPermission(Activity mActivity, String[] permissions, OnPermissionListener onPermissionListener) {
        SdkCore.getInstance().requestPermission(mActivity, permissions, onPermissionListener);
    }

    /**
     * Unlike onDestroy, onPause and onResume take no activity and only signal the lifecycle
     * change.
     */
    public void onPause() {
        SdkCore.getInstance().onPause();
    }

    public void onResume() {
        SdkCore.getInstance().onResume();
    }

    public void onDestroy(Activity mActivity) {
        SdkCore.getInstance().onDestroy(mActivity);
    }

    //获取gid
    public String getGameID(Activity activity) {
        // None of these three getters caches anything, so each call goes to SdkCore again and
        // returns its string unchanged.
        return SdkCore.getInstance().getGameId(activity);
    }

    //获取游戏类型
    public String getGameType(Activity activity) {
        return SdkCore.getInstance().getGameType(activity);
    }

    //获取秘钥
    public String getSecret(Activity activity) {
        return SdkCore.getInstance().getSecret(activity);
    }

}
