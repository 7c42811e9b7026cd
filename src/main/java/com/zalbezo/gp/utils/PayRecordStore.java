/*
 * Sends analytics events for logins, registrations, checkout starts, purchases, level-ups and
 * play-time milestones to AppsFlyer, and most of them to Facebook as well. The first init or
 * getInstance call builds the instance, and its constructor configures and starts AppsFlyer. After
 * that, each tracking method builds a fresh map or Bundle and sends it immediately. The only
 * persisted state is a per-user first-login flag kept through PrefsUtil, which recordLogin and
 * recordRegister share.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.config.SdkConfig;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that starts AppsFlyer tracking once and forwards game events to both AppsFlyer and the
 * Facebook app-events logger. The activity is kept in a static field and replaced on every
 * init call, so currency lookups use the most recently passed activity.
 */
public class PayRecordStore {
    private static PayRecordStore instance = null;
    private static Activity mActivity;
    private SharedPreferences preferences;

    /**
     * The static activity is set before the null check, so later calls still replace it even
     * though the instance and the AppsFlyer setup are created only once.
     */
    public static PayRecordStore init(Activity context) {
        mActivity = context;
        if (instance == null) {
            synchronized (PayRecordStore.class) {
                if (instance == null) {
                    instance = new PayRecordStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * If called before init, mActivity is null and the constructor throws a
     * NullPointerException on getApplicationContext().
     */
    public static PayRecordStore getInstance() {
        if (instance == null) {
            synchronized (PayRecordStore.class) {
                if (instance == null) {
                    init(mActivity);
                }
            }
        }
        return instance;
    }

    public PayRecordStore(Activity context) {
        mActivity = context;
        // conversionDataListener is already non-null here because Java runs field initializers
        // before the constructor body. AppsFlyer receives the application context, not the
        // activity.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, mActivity.getApplicationContext());
        // The Android ID and the currency code are set before startTracking, which is the last
        // call. getAndroidId can return null.
        AppsFlyerLib.getInstance().setAndroidIdData(getAndroidId(mActivity));
        AppsFlyerLib.getInstance().setDebugLog(true);   //打开调试
        //设置币种
        AppsFlyerLib.getInstance().setCurrencyCode(SdkConfig.getInstance(mActivity).currencyCode);
        //开始监控
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());
    }

    AppsFlyerConversionListener conversionDataListener = new ConversionDataListener(this);

    /**
     * 支付完成回调
     *
     * @param userid  账号
     * @param money   支付金额
     * @param paytype 支付方式
     */
    public void save(Context context, String userid, String money, String paytype) {
        // AppsFlyer gets the money string as given, while Facebook gets it as a BigDecimal. Null
        // or non-numeric money makes BigDecimal throw NumberFormatException, and a currency code
        // that is not ISO 4217 makes Currency.getInstance throw. In both cases the AppsFlyer
        // purchase has already been sent.
        Map<String, Object> SubscribeeventValue = new HashMap<String, Object>();
        SubscribeeventValue.put(AFInAppEventParameterName.REVENUE, money);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, SubscribeeventValue);
         /* Facebook */
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(new BigDecimal(String.valueOf(money)), Currency.getInstance(SdkConfig.getInstance(mActivity).currencyCode));
    }

    /**
     * 去除小数点末尾的0
     */
    public static String subZeroAndDot(String s) {
        // Only a dot after the first character counts, so ".5" is left alone. "12.500" loses its
        // trailing "00" and becomes "12.5", and "12.00" becomes "12." and then "12". "100" has no
        // dot and keeps its zeros.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


    public void trackPay(Context context, String money, String cporder) {

        Map<String, Object> SubscribeeventValue = new HashMap<String, Object>();
        // AppsFlyer gets the raw string under PRICE. Facebook gets a double: "9.90" becomes "9.9"
        // and then 9.9, while non-numeric text makes Double.valueOf throw.
        SubscribeeventValue.put(AFInAppEventParameterName.PRICE, money);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.INITIATED_CHECKOUT, SubscribeeventValue);

        //Facebook	币种
        Bundle params = new Bundle();
        params.putString("fb_currency", SdkConfig.getInstance(mActivity).currencyCode);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_initiated_checkout", Double.valueOf(subZeroAndDot(money)), params);
    }

    public void setCustomerUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * 用户登录
     *
     * @param userId    账户
     * @param loginType 登录方式
     */
    public void recordLogin(Context context, String userId, String loginType) {
        setCustomerUserId(userId);

        // The flag key is per user; userId 42 gives firestLoginGame_42. A value of "1", which is
        // the default passed for an unset key, marks a first login.
        String  firestLoginGame = (String) PrefsUtil.get(context, "firestLoginGame" + "_" + userId, "1");
        if (firestLoginGame.equals("1")) {
            LogUtil.d("打点注册和登录");
            // The flag is written before any event is sent, so the next call for this user takes
            // the else branch.
            PrefsUtil.put(context, "firestLoginGame" + "_" + userId, "0");
            //首次登录游戏时，发送注册事件：
            Map<String, Object> regeventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(context, "Registration", regeventValue);

            AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);


            //登录游戏时，发送“af_login”事件：
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Both branches send the same login events; the first-login branch only adds the
            // registration events before them.
            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, eventValue);

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("name");
            logger.logEvent("fb_mobile_complete_login");
        } else {
            LogUtil.d("打点登录");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, eventValue);

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("name");

            logger.logEvent("fb_mobile_complete_login");
        }

    }

    /**
     * 用户注册
     */
    public void recordRegister(Context context, String userId, String registrationType) {
        LogUtil.d("打点注册");
         // Setting the flag to "0" makes a later recordLogin for this userId send only login
         // events, so the registration is not counted twice.
         PrefsUtil.put(context,"firestLoginGame" + "_" + userId, "0");
        //发送注册事件：
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(context, "Registration", eventValue);

        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

    }

    /**
     * 推送点击
     */
    public void onPushClick(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // This event goes to AppsFlyer only, with an empty map, and is not logged to Facebook.
        AppsFlyerLib.getInstance().trackEvent(context, "eyouPushClick", eventValue);
    }

    /**
     * 游客登录
     */
    public void recordTouristLogin(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(context, "tourLoginClick", eventValue);
        AppEventsLogger.newLogger(context).logEvent("tourLoginClick");
    }

    /**
     * 极速登录
     */

    public void fastTrack(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(context, "fastClick", eventValue);
        AppEventsLogger.newLogger(context).logEvent("fastClick");
    }

    /**
     * 角色升级
     *
     * @param event_code 事件码
     * @param event_time 事件执行时间
     * @param is_finish  是否完成
     * @param level      当前等级
     * @param event_name 描述
     */
    public void levelTrack(Context context, String event_code, String event_time, String is_finish,
                           String level, String event_name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // All five strings go to AppsFlyer, with level under af_level. Only level reaches
        // Facebook, as fb_level, and nothing is checked or converted.
        eventValue.put("event_code", event_code);
        eventValue.put("event_time", event_time);
        eventValue.put("is_finish", is_finish);
        eventValue.put("af_level", level);
        eventValue.put("event_name", event_name);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);

        Bundle params = new Bundle();
        params.putString("fb_level", level);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_level_achieved", params);
    }

    /*
    * 20分钟回调（事件/时间追踪）
    * */
    public void timeTrack(Context context, String event_code, String event_time, String serverid, String sdkuid, String roleid) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The same five values go under the same keys to both AppsFlyer and Facebook, and both
        // events use the name 20MinGameTime.
        eventValue.put("serverid", serverid);
        eventValue.put("roleid", roleid);
        eventValue.put("sdkuid", sdkuid);
        eventValue.put("event_code", event_code);
        eventValue.put("event_time", event_time);
        AppsFlyerLib.getInstance().trackEvent(context, "20MinGameTime", eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("serverid", serverid);
        params.putString("roleid", roleid);
        params.putString("sdkuid", sdkuid);
        params.putString("event_code", event_code);
        params.putString("event_time", event_time);
        logger.logEvent("20MinGameTime", params);
    }

    /*
    * 获取Android ID
    * */

    public String getAndroidId(Context mContext) {
        String mAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If Secure.ANDROID_ID is null, the System setting of the same name is read. If that is
        // also null, the method returns null.
        if (mAndroidId == null) {
            mAndroidId = Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.ANDROID_ID);
        }
        return mAndroidId;
    }

    /**
     * AppsFlyer's conversion-data listener; the SDK reads no conversion data.
     */
    static class ConversionDataListener implements AppsFlyerConversionListener {
        ConversionDataListener(PayRecordStore monitor) {
        }

        /**
         * Every callback has an empty body, so failures are dropped without logging as well.
         */
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
        }
    }
}
