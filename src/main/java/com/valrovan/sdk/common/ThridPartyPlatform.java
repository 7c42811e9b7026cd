/*
 * Base class for a channel platform adapter. Subclasses implement channel init, login, logout,
 * exit, role data, lifecycle hooks and the channel-specific payment step, while this class
 * supplies the shared payment entry and the server login call. orderAndPay stores the incoming
 * order as valroVanPayParams, hands off to parseOrderAndPay, and reports any exception to the
 * charge listener. After a channel login, a subclass calls doFusionSdkLogin, which builds a
 * LoginRequest from getLoginParam and FusionSdkContext state, sends it through OkHttpAsyncTask,
 * and on success records the user id and reports through CallbackHandler.
 * FusionSdkContext.initResult must already be set before any login request is built.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.dto.LoginRequest;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.ValroVanPayParams;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThridPartyPlatform {
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_NAME = "order_name";
    public static final String NOTIFY_URL = "notify_url";
    public static final String CP_ROLE_NAME = "cp_roleName";
    public static final String CP_GOOD_NAME = "cp_goodName";
    public static final String CP_AMOUNT = "cp_amount";
    public static final String RATIO = "ratio";
    public static final String GOLD = "gold";
    public static final String UNIT = "unit";
    public static final String CP_SERVER_NO = "cp_serverNo";
    public static final String CP_ORDER_ID = "cp_orderId";
    public static final String CP_EXT = "cp_extension";
    public static final String UID = "uid";
    public static final String ACCOUNT = "account";
    public static final String TOKEN = "token";
    public static final String CP_ROLE_LEVEL = "cp_rolelevel";
    public static final String PAY_NOTICE = "pay_notice";
    public static final String CP_IS_FIXED = "cp_isFixed";

    public static final String CONFIG = "config";
    public static final String EXT = "ext";

    /**
     * Replaced only when orderAndPay receives a non-null order, so a null order leaves the
     * previous order's params in place, or null before the first order.
     */
    public ValroVanPayParams valroVanPayParams;

    public abstract void init(Activity act, Properties configProp,
                              CallbackHandler.OnInitListener initListener);

    /**
     * 接入渠道打开Sdk登录页面
     */
    public abstract void login(Activity act);

    /**
     * 接入渠道登出
     */
    public abstract void logout(Activity act);

    protected abstract JSONObject getLoginParam(String... params)
            throws JSONException;

    /**
     * 设置角色数据
     */
    public abstract void setRoleData(Context context, GameRoleBean roleBean);

    /**
     * 支付接口，生成订单
     */
    public void orderAndPay(Context context, JsonObject jsonObj,
                            final CallbackHandler.OnChargeListener onChargeListener) {
        // Building the params and the subclass payment step both sit inside this try, so an
        // exception from either ends as a single failure report.
        try {
            if (jsonObj != null) {
                valroVanPayParams = new ValroVanPayParams(jsonObj);
            }
            // Runs even when jsonObj is null, so implementations receive the null order.
            parseOrderAndPay(context, jsonObj, onChargeListener);
        } catch (Exception e) {
            // The stack trace is printed inside this check, so with no listener the exception is
            // dropped without any output; with a listener, the failure code is -203.
            if (onChargeListener != null) {
                onChargeListener.onFailure(-203, Constant.Message.ORDER_FAIL);
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用渠道退出游戏
     */
    public abstract void exit(Activity act, CallbackHandler.OnExitListener exitListener);

    public abstract void onCreate(Activity act);

    public abstract void onStop(Activity act);

    public abstract void onDestroy(Activity act);

    public abstract void onResume(Activity act);

    public abstract void onPause(Activity act);

    public abstract void onStart(Activity act);

    public abstract void onRestart(Activity act);

    public abstract void onNewIntent(Intent intent);
    /**
     * 处理订单，提交给渠道支付
     */
    protected abstract void parseOrderAndPay(Context context, JsonObject jsonObj, CallbackHandler.OnChargeListener onChargeListener);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected String urlencode(String msg) {
        // If encoding fails, the original msg is returned. For example, "a b&c" encodes to
        // "a+b%26c".
        try {
            msg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    // 解码失败时返回 defaultValue
    protected String urldecode(String msg, String defaultValue) {
        // For example, "a+b%26c" decodes to "a b&c", while a malformed escape such as "%zz" makes
        // decode throw, and the caller's default comes back.
        try {
            defaultValue = URLDecoder.decode(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Empty by default; subclasses override this to supply their own value.
     */
    public String getChannelAdver() {
        return "";
    }

    //获取登录渠道信息
    protected String getLoginChannal() {
        // This default empty string becomes login_channel in every LoginRequest unless a subclass
        // overrides it.
        return "";
    }

    /**
     * The default body never calls the listener.
     */
    public void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener verifiMobileListener) {

    }

    /**
     * Returns null for every method name unless a subclass overrides it.
     */
    public Object invokeMethod(Activity activity, String method, String args) {
        return null;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){

    }
    /**
     * Reads the label through the application context's PackageManager; if the package cannot be
     * found, DEFAULT_APPNAME is returned.
     */
    protected String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Constant.Message.DEFAULT_APPNAME;
        }
        return (String)
                packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Passes a null callback, so only CallbackHandler hears the result.
     */
    @Deprecated
    protected void doFusionSdkLogin(Activity activity, boolean isLoading, String... args) {
        doFusionSdkLogin(activity, isLoading, null, args);
    }

    /**
     * Shows loading and passes no callback.
     */
    protected void doFusionSdkLogin(Activity activity, String... args) {
        doFusionSdkLogin(activity, true, null, args);
    }

    /**
     * 调用服务器接口，登录
     */
    protected void doFusionSdkLogin(final Activity activity, boolean isLoading, final IResponse<LoginResponse> callback, String... args) {
        // Each event goes first to the optional caller callback and then, on completion or error,
        // to CallbackHandler. As a result, the caller's onComplete runs before curUserId is
        // updated.
        OkHttpAsyncTask<LoginResponse> loginTask = new OkHttpAsyncTask<LoginResponse>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onComplete(LoginResponse data) {
                if (callback != null) {
                    callback.onComplete(data);
                }
                // Assumes the response and its data field are non-null; the union uid becomes the
                // current user id shared through FusionSdkContext.
                FusionSdkContext.curUserId = data.data.getUnion_uid();
                CallbackHandler.onLoginSuccess(data.data.getAccount(), data.data.getUnion_uid(), data.data.getLogin_token());
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (callback != null) {
                    callback.onError(e);
                }
                CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
            }
        }, LoginResponse.class, activity,isLoading);
        // The task can be cancelled only when it shows loading.
        loginTask.setCancelAble(isLoading);
        // The request argument is built here on the calling thread before execute is called, so
        // getLoginParam and the context reads happen synchronously.
        loginTask.execute(getLoginRequest(activity, args));
    }

    @Deprecated
    protected void doFusionSdkLogin(Activity activity, IResponse<LoginResponse> callback, String... args) {
        doFusionSdkLogin(activity, true, callback, args);
    }

    protected LoginRequest getLoginRequest(Context ctx, String... args) {
        JSONObject jObj;
        try {
            // If getLoginParam throws JSONException, an empty object is used, and info becomes
            // "{}".
            jObj = getLoginParam(args);
        } catch (JSONException e) {
            e.printStackTrace();
            jObj = new JSONObject();
        }
        final LoginRequest loginRequest = new LoginRequest();
        // Throws NullPointerException if initResult is still unset.
        loginRequest.setAccess_token(FusionSdkContext.initResult
                .getAccessToken());
        loginRequest.setApiUrl("/sdk/user/login");
        loginRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        loginRequest.setInfo(jObj.toString());
        loginRequest.setLogin_channel(getLoginChannal());
        loginRequest.setNetwork(AndroidUtil.getNetWorkType(ctx));
        // Current time in milliseconds since the epoch, as a decimal string.
        loginRequest.setTime(String.valueOf(System.currentTimeMillis()));
        loginRequest.setVersion(Constant.SDK_VERSION);
        loginRequest.setVer(FusionSdkContext.fusionVer);
        loginRequest.setOther(NetMsgHandler.getDeviceOtherInfo(ctx));
        return loginRequest;
    }
}
