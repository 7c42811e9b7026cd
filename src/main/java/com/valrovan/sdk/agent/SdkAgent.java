/*
 * Routes a game's SDK calls (configuration, initialization, activity lifecycle, login, role data,
 * payment and named method invocations) to a default platform and, in repackaged mode, also to a
 * third-party platform. The constructor merges the asset property files into mParamProperties and
 * copies the values into FusionSdkContext statics. Whether both asset files loaded sets
 * isRepackage, which decides almost every branch below. In repackaged mode, init goes through
 * InitialManager, and OnInitResponseListener uses the returned InitResult to start one or both
 * platform inits, reporting once both have finished. Login, logout and charge then read
 * initResult.isOpenLogin/isOpenPay to pick a platform. A charge first places a server order, and
 * OnOrderResponseListener picks the paying platform from its check_pay field. The constructor must
 * run before any other method, because mThridPartyPlatform is created only when isRepackage is
 * true.
 */
package com.valrovan.sdk.agent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NicePermissionUtils;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class SdkAgent {
    private static final String TAG = "ValroVanSdk";
    /**
     * Static, so every instance sees the value set by the most recent constructor. It becomes true
     * only when both asset files load without an IOException. If the first file loads and the
     * second fails, it stays false, but the first file's keys remain in mParamProperties.
     */
    private static boolean isRepackage = false;
    /**
     * Merged configuration. Each later load overwrites keys it shares with earlier ones, so a
     * patch copy of ln_version.properties wins over the asset copy. valroVanInit adds ln_appid and
     * ln_appkey in non-repackaged mode. The whole object is passed to every platform init and to
     * the assist SDK init.
     */
    Properties mParamProperties = new Properties();
    /**
     * 标记乐牛SDK是否初始化成功过
     */
    private volatile boolean mValroVanInitSucc = false;
    /**
     * 标记第三方SDK是否初始化成功过
     */
    private volatile boolean mThridPartInitSucc = false;
    /**
     * 标记乐牛SDK是否需要初始化
     */
    private volatile boolean mValroVanNeedInit = true;
    /**
     * 标记第三方SDK是否需要初始化
     */
    private volatile boolean mThridPartyNeedInit = true;
    /**
     * 缓存区服id
     */
    private String mServerId = "";
    /**
     * 乐牛默认渠道
     */
    private ThridPartyPlatform mDefaultPlatform;
    /**
     * 第三方登录平台
     */
    private ThridPartyPlatform mThridPartyPlatform;

    /**
     * 保存角色数据
     */
    private GameRoleBean mGameRole;

    /**
     * 初始化Sdk对象
     *
     * @param activity CP入口Activity
     */
    @SuppressWarnings("unused")
    public SdkAgent(Activity activity) {
        AssistSdkManager.getInstance(activity);
        // Stored before anything else because onNewIntent, onActivityResult and
        // onRequestPermissionsResult have no activity parameter and look up the assist SDK through
        // this context.
        FusionSdkContext.initContext = activity;
        //加载渠道参数文件
        try {
            // channel.properties loads first and ln_version.properties second, so any key present
            // in both takes the value from ln_version.properties.
            InputStream is = activity.getAssets().open("channel.properties");
            mParamProperties.load(is);
            is.close();
            is = activity.getAssets().open("ln_version.properties");
            mParamProperties.load(is);
            is.close();
            // Reached only after both loads succeed. An exception at either open or load jumps to
            // the catch and leaves repackaged mode off.
            isRepackage = true;
        } catch (IOException e1) {
            e1.printStackTrace();
            isRepackage = false;
        }

        // 存在补丁版本时，加载补丁中的版本配置
        String patchVersion = LnPatchContext.getVersion();
        // The patch's version file is read only when a patch version is set and differs from
        // "base". A failure to read it is printed and the asset values stay in effect.
        if (!"".equals(patchVersion) && !"base".equals(patchVersion)) {
            try {
                InputStream is = LnPatchContext.getResources(activity).getAssets().open("ln_version.properties");
                // Loaded over the existing keys, so patch values replace matching base values
                // while keys missing from the patch keep their asset values.
                mParamProperties.load(is);
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        //读取配置到全局变量
        //修改融合版本
        mParamProperties.put("ln_fusion_ver", FusionVerReader.getFusionVerFromComment(activity, mParamProperties.getProperty("ln_fusion_ver", "")));
        // Each read falls back to its default when the key is absent. For example, with no
        // ln_channel entry the channel is "valrovan" and the host is "cn".
        FusionSdkContext.host = mParamProperties.getProperty("ln_host", "cn");
        FusionSdkContext.language = mParamProperties.getProperty("ln_lang", "");
        FusionSdkContext.channel = mParamProperties.getProperty("ln_channel", "valrovan");
        FusionSdkContext.source = mParamProperties.getProperty("ln_source", "");
        FusionSdkContext.fusionAppKey = mParamProperties.getProperty("ln_fusion_appkey", "");
        FusionSdkContext.fusionAppId = mParamProperties.getProperty("ln_fusion_appid", "");
        // This reads the value already replaced by FusionVerReader.getFusionVerFromComment, which
        // is given the activity and the previous property value (or "") as its fallback argument.
        FusionSdkContext.fusionVer = mParamProperties.getProperty("ln_fusion_ver", "");
        FusionSdkContext.fusionAdVer = mParamProperties.getProperty("ln_fusion_ad_ver", "");
        FusionSdkContext.lnVerGame = mParamProperties.getProperty("ln_ver_game", "");
        FusionSdkContext.lnVerFusion = mParamProperties.getProperty("ln_ver_fusion", "");
        FusionSdkContext.lnVerOfficial = mParamProperties.getProperty("ln_ver_official", "");
        FusionSdkContext.lnVerPush = mParamProperties.getProperty("ln_ver_push", "");
        FusionSdkContext.lnVerChannel = mParamProperties.getProperty("ln_ver_channel", "");
        // Date and time are joined with no separator. Date "0101" and time "1200" give "01011200",
        // and both missing give "". Unlike the patch time below, the result is not trimmed.
        FusionSdkContext.lnVerPackageTime = String.format("%s%s", mParamProperties.getProperty("ln_ver_package_date", ""),
                mParamProperties.getProperty("ln_ver_package_time", ""));
        FusionSdkContext.lnVerPatchTime = String.format("%s%s", mParamProperties.getProperty("ln_ver_patch_date", ""),
                mParamProperties.getProperty("ln_ver_patch_time", "")).trim();
        FusionSdkContext.lnSourceMd5 = mParamProperties.getProperty("ln_source_md5", "");
        //初始化提示信息
        Constant.Message.init();
        //创建乐牛SDK渠道属性
        mDefaultPlatform = PlatformCreater.createDefaultPlatform();
        //创建第三方SDK渠道属性
        if (isRepackage) {
            mThridPartyPlatform = PlatformCreater.createPlatform();
        }
    }

    /**
     * 获取是否是三方渠道开发的业务
     */
    public static boolean isRepackage() {
        return isRepackage;
    }

    /**
     * 初始化SDK
     *
     * @param activity     CP SDK入口Activity
     * @param appInfo      CP个性确认信息，当前为游戏ID
     * @param initListener CP回调初始化方法
     */
    public void valroVanInit(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener initListener) {
        LogUtil.Info.i(TAG, "valroVanInit");
        FusionSdkContext.initContext = activity;
        if (isRepackage) {
            // appInfo is not read in repackaged mode. Credentials come from the properties, and
            // the server's InitResult goes to OnInitResponseListener, which decides which
            // platforms to initialize.
            InitialManager.getInstance(activity).init(activity, new OnInitResponseListener(activity, initListener));
        } else {
            // Non-repackaged mode takes the app id and secret from appInfo, so appInfo must be
            // non-null here. ln_fusion_ver is blanked in the properties handed to the default
            // platform, but FusionSdkContext.fusionVer keeps the value set by the constructor.
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            mDefaultPlatform.init(activity, mParamProperties, initListener);
        }
        // Runs in both modes right after platform init starts, without waiting for its callback.
        // In non-repackaged mode it sees the ln_appid and ln_appkey just added.
        AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
    }

    /**
     * 初始化SDK
     *
     * @param activity     CP SDK入口Activity
     * @param appInfo      CP个性确认信息，当前为游戏ID
     * @param initListener CP回调初始化方法
     */
    private void valroVanInitWithLoadingUi(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener initListener) {
        // Same routing as valroVanInit but with InitialManager's loading UI, and initContext is
        // not reassigned. valroVanLogin calls this with a null appInfo only when isRepackage is
        // true, so the appInfo branch is never taken from that caller.
        LogUtil.Info.i(TAG, "valroVanInitWithLoadingUi");
        if (isRepackage) {
            InitialManager.getInstance(activity).initWithLoadingUi(activity, new OnInitResponseListener(activity, initListener));
        } else {
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            mDefaultPlatform.init(activity, mParamProperties, initListener);
        }
        AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
    }

    public void onCreate(final Activity activity) {
        // Set up here because onStart requests a permission through this utility and
        // onRequestPermissionsResult feeds results back to it. onDestroy tears it down again.
        NicePermissionUtils.getInstance().init(activity, true, false);
        LogUtil.Info.i(TAG, "onCreate");
        // Every lifecycle forwarder follows the same order: the default platform first, then the
        // third-party platform in repackaged mode, then the assist SDK.
        if (isRepackage) {
            mDefaultPlatform.onCreate(activity);
            mThridPartyPlatform.onCreate(activity);
        } else {
            mDefaultPlatform.onCreate(activity);
        }
        AssistSdkManager.getInstance(activity).onCreate(activity);
        FusionSdkContext.onCreate(activity);
    }

    public void onStop(Activity activity) {
        LogUtil.Info.i(TAG, "onStop");
        if (isRepackage) {
            mDefaultPlatform.onStop(activity);
            mThridPartyPlatform.onStop(activity);
        } else {
            mDefaultPlatform.onStop(activity);
        }
        // Stopping leaves pending HTTP tasks canceled and the online-time counter paused. onStart
        // resumes the counter but does not reissue canceled requests.
        OkHttpAsyncTask.stopAllHttpTask();
        OnlineTimeTask.pause();
        AssistSdkManager.getInstance(activity).onStop(activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.Info.i(TAG, "onDestroy");
        // Cleared before the platforms are torn down, so valroVanBindPhone treats the user as
        // logged out from here on.
        FusionSdkContext.curUserId = null;
        if (isRepackage) {
            mDefaultPlatform.onDestroy(activity);
            mThridPartyPlatform.onDestroy(activity);
        } else {
            mDefaultPlatform.onDestroy(activity);
        }
        // Exits the online-time counter started by setRoleData. The assist SDK then receives
        // onDestroy and onExit in that order.
        OnlineTimeTask.exit();
        AssistSdkManager.getInstance(activity).onDestroy(activity);
        AssistSdkManager.getInstance(activity).onExit(activity);

        NicePermissionUtils.getInstance().destroy();
        FusionSdkContext.onDestroy(activity);
    }

    public void onResume(Activity activity) {
        LogUtil.Info.i(TAG, "onResume");
        if (isRepackage) {
            mDefaultPlatform.onResume(activity);
            mThridPartyPlatform.onResume(activity);
        } else {
            mDefaultPlatform.onResume(activity);
        }
        AssistSdkManager.getInstance(activity).onResume(activity);
    }

    public void onPause(Activity activity) {
        LogUtil.Info.i(TAG, "onPause");
        if (isRepackage) {
            mDefaultPlatform.onPause(activity);
            mThridPartyPlatform.onPause(activity);
        } else {
            mDefaultPlatform.onPause(activity);
        }
        AssistSdkManager.getInstance(activity).onPause(activity);
    }

    public void onStart(final Activity activity) {
        LogUtil.Info.i(TAG, "onStart");
        // On API 24 and above, READ_PHONE_STATE is requested on every start, and
        // InitialManager.activate runs only if the granted list contains it. A denial is ignored.
        // Below API 24, activate is never called from here. The result arrives asynchronously
        // through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NicePermissionUtils.getInstance().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new NicePermissionUtils.PermissionCallBack() {
                @Override
                public void success(ArrayList<String> grantedPermissions) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("grantedPermissions:\n");
                    for (String per : grantedPermissions) {
                        sb.append(per).append("\n");
                    }
                    Log.d("devtrace", sb.toString());
                    if (grantedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                        InitialManager.getInstance(activity).activate(activity);
                    }
                }

                @Override
                public void fail(ArrayList<String> deniedPermissions) {
                }
            });
        }
        if (isRepackage) {
            mDefaultPlatform.onStart(activity);
            mThridPartyPlatform.onStart(activity);
        } else {
            mDefaultPlatform.onStart(activity);
        }
        // Pairs with the pause in onStop. The counter only has something to resume after
        // setRoleData has started it for a type "3" role.
        OnlineTimeTask.resume();
        AssistSdkManager.getInstance(activity).onStart(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.Info.i(TAG, "onRestart");
        if (isRepackage) {
            mDefaultPlatform.onRestart(activity);
            mThridPartyPlatform.onRestart(activity);
        } else {
            mDefaultPlatform.onRestart(activity);
        }
        AssistSdkManager.getInstance(activity).onRestart(activity);
    }

    public void onNewIntent(Intent intent) {
        LogUtil.Info.i(TAG, "onNewIntent");
        if (isRepackage) {
            mDefaultPlatform.onNewIntent(intent);
            mThridPartyPlatform.onNewIntent(intent);
        } else {
            mDefaultPlatform.onNewIntent(intent);
        }
        // Has no activity parameter, so it relies on initContext set by the constructor or
        // valroVanInit.
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.Info.i(TAG, "onActivityResult");
        if (isRepackage) {
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
            mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
        } else {
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
        }
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.Info.i(TAG, "onRequestPermissionsResult");
        if (isRepackage) {
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mThridPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Must be forwarded here for the permission callback registered in onStart to run.
        NicePermissionUtils.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 登录
     *
     * @param activity CP Activity
     */
    public void valroVanLogin(final Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogin");

        // Login goes ahead at once in non-repackaged mode. In repackaged mode, the global init
        // must have succeeded and each platform must have been either not needed or initialized
        // successfully. For example, with open login but closed pay, both platforms need init. If
        // the default one has not succeeded, the else branch re-initializes with loading UI.
        if ((FusionSdkContext.isInitSucc() && (!mThridPartyNeedInit || mThridPartInitSucc) && (!mValroVanNeedInit || mValroVanInitSucc)) || !isRepackage) {
            if (isRepackage) {
                // When the update check returns false, no login starts and no callback is sent
                // from here.
                if (AppCompatUpdateManager.getInstance().checkState(activity)) {
                    login(activity);
                }
            } else {
                mDefaultPlatform.login(activity);
            }
        } else {
            // Only repackaged mode reaches this point. On success the method re-enters itself and
            // re-checks the flags set by OnInitResponseListener. On failure, the init message is
            // appended in parentheses to the not-initialized login error -104.
            valroVanInitWithLoadingUi(activity, null, new CallbackHandler.OnInitListener() {
                @Override
                public void onSuccess() {
                    valroVanLogin(activity);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT + "(" + errorMsg + ")");
                }
            });
        }
    }

    private void login(final Activity activity) {

        // A non-empty login notice is shown first, and the platform login is deferred until the
        // dialog closes. In both paths, an open login selects the third-party platform and
        // otherwise the default platform.
        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.showNoticeDialog(activity, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getLoginNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {
                @Override
                public void onClose() {
                    if (FusionSdkContext.initResult.isOpenLogin()) {
                        mThridPartyPlatform.login(activity);
                    } else {
                        mDefaultPlatform.login(activity);
                    }
                }
            });
        } else {
            if (FusionSdkContext.initResult.isOpenLogin()) {
                mThridPartyPlatform.login(activity);
            } else {
                mDefaultPlatform.login(activity);
            }
        }
    }

    public void valroVanLogout(Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogout");
        // In repackaged mode, logout before init succeeds does nothing, and the user id and online
        // counter are kept. Otherwise the platform is chosen like in login, and the session state
        // is cleared afterward.
        if (!isRepackage || FusionSdkContext.isInitSucc()) {
            if (isRepackage && FusionSdkContext.initResult.isOpenLogin()) {
                mThridPartyPlatform.logout(activity);
            } else {
                mDefaultPlatform.logout(activity);
            }
            FusionSdkContext.curUserId = null;
            OnlineTimeTask.exit();
        }
    }

    /**
     * 设置用户登录信息
     */
    public void setRoleData(final Context context, final GameRoleBean gameRole) {
        LogUtil.Info.i(TAG, "setRoleData, type = " + gameRole.getType());
        if (gameRole != null) {
            // The cached server id becomes the server number for later charges, overriding the
            // serverName passed to valroVanCharge unless it is blank.
            mServerId = gameRole.getServer_id();
        }
        mGameRole = gameRole;
        // The role and server id are cached before this check, so they are kept even when the call
        // is rejected as not initialized, which is reported through the login-failure callback.
        if (FusionSdkContext.initResult == null && isRepackage) {
            CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT);
        } else {
            if (isRepackage) {
                // 收集角色信息
                CollectInfoManager.getInstance().collectGameRoleInfo(context, gameRole, null);
                mThridPartyPlatform.setRoleData(context, gameRole);
                // Only role event type "3" starts the online-time counter, with the interval from
                // initResult.getAlive(). Each timeout uploads the role id, server id and elapsed
                // online time, and the upload's outcome is ignored.
                if ("3".equals(gameRole.getType())) {
                    OnlineTimeTask.start(context, FusionSdkContext.initResult.getAlive(), new OnlineTimeManager.TimeoutListener() {
                        @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
                        @Override
                        public void uploadTime(long onlineTime) {
                            OnlineTimeManager.getInstance().upload(context, new IResponse<UploadOnlineResponse>() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(UploadOnlineResponse t) {
                                }

                                @Override
                                public void onError(ValroVanFusionException e) {
                                }
                            }, gameRole.getRoleid(), gameRole.getServer_id(), onlineTime);
                        }
                    });
                }
            } else {
                mDefaultPlatform.setRoleData(context, gameRole);
            }
            try {
                // Sent to the assist SDK in both modes. The context is cast to Activity, so a
                // non-Activity context throws inside this try and is only printed.
                JSONObject json = new JSONObject();
                json.put("event", gameRole.getType());
                json.put("roleid", gameRole.getRoleid());
                json.put("level", gameRole.getLevel());
                json.put("server_id", gameRole.getServer_id());
                json.put("roleCreateTime", gameRole.getRoleCreateTime());
                json.put("ext", gameRole.getExt());

                AssistSdkManager.getInstance(context).onCollectData((Activity) context, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出接口
     *
     * @param activity       CP SDK入口Activity
     * @param onExitListener CP 回调退出方法
     */
    public void valroVanExit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        LogUtil.Info.i(TAG, "ValroVanExit");
        // Unlike login and logout, exit in repackaged mode always goes to the third-party
        // platform, whatever isOpenLogin says.
        if (isRepackage) {
            mThridPartyPlatform.exit(activity, onExitListener);
        } else {
            mDefaultPlatform.exit(activity, onExitListener);
        }
    }

    /**
     * 支付
     *
     * @param context          CP activity
     * @param orderId          订单号
     * @param goodName         商品名称
     * @param amount           商品价格
     * @param serverName       区服
     * @param roleName         角色名
     * @param rolelevel        角色等级
     * @param isFixed          是否固定金额（true：是，false：否）
     * @param extension        CP透传参数
     * @param onChargeListener CP回调接口
     */
    public void valroVanCharge(final Context context, String orderId, String goodName, long amount, String serverName, String roleName, String rolelevel,
                            boolean isFixed, String extension, String flag, final CallbackHandler.OnChargeListener onChargeListener) {
        LogUtil.Info.i(TAG, "valrovanCharge");
        // Logged only in debug builds. The serverNo key holds the raw serverName, not the cached
        // server id.
        if (LogUtil.Data.DEBUG) {
            Map<String, String> log = new HashMap<String, String>();
            log.put("orderId", orderId);
            log.put("goodName", goodName);
            log.put("amount", String.valueOf(amount));
            log.put("serverNo", serverName);
            log.put("roleName", roleName);
            log.put("roleLevel", rolelevel);
            log.put("isFixed", String.valueOf(isFixed));
            log.put("extension", extension);
            log.put("flag", flag);
            LogUtil.Data.iMap(TAG, "charge", log);
        }
        // Before the init result exists in repackaged mode, the charge fails at once with -104,
        // and only if a listener was given.
        if (FusionSdkContext.initResult == null && isRepackage) {
            // 未初始化结束，直接返回失败
            if (onChargeListener != null) {
                onChargeListener.onFailure(-104, Constant.Message.NOT_INIT);
            }
            LogUtil.Info.i(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
        } else if (isRepackage) {
            try {
                // A repackaged charge needs an Activity. Any other context leaves this method
                // without an order and without a listener callback.
                if (context instanceof Activity) {
                    // 没有缓存区服id时，使用传入的区服
                    final String serverNo = (mServerId == null || "".equals(mServerId.trim())) ? serverName : mServerId;
                    // 角色id没有传入时，默认为空字符串
                    final String roleId = mGameRole != null ? mGameRole.getRoleid() : "";
                    // 调用下单接口
                    String channel_adver = mThridPartyPlatform.getChannelAdver();
                    Log.e("devtrace", "channel" + channel_adver);
                    // Places the server order with the resolved server and role id. The response
                    // listener receives the raw serverName instead of serverNo, and that value
                    // ends up as cp_serverNo.
                    PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, roleId, roleName, serverNo,
                            new OnOrderResponseListener(context, orderId, goodName, amount, serverName, roleName, rolelevel, isFixed, extension, onChargeListener),
                            FusionSdkContext.forceDefaultPlatformPay, channel_adver);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while preparing or sending the order becomes error -106 with the
                // pay-request-failed message, and is passed to the listener when one exists.
                ValroVanFusionException valrovanFusionE = new ValroVanFusionException(-106, Constant.Message.PAY_REQUEST_FAIL,
                        "valroVanCharge, orderId = " + orderId +
                                ", goodName = " + goodName +
                                ", amount = " + amount +
                                ", serverNo = " + serverName +
                                ", roleName = " + roleName +
                                ", roleLevel = " + rolelevel +
                                ", isFixed = " + isFixed +
                                ", extendsion = " + extension, e);
                if (onChargeListener != null) {
                    onChargeListener.onFailure(valrovanFusionE.getErrorCode(), valrovanFusionE.getMessage());
                }
            }
        } else {
            // Without repackaging there is no server order, so the order object is built locally.
            // Null strings become "", and amount is written as both cp_amount and gold. With
            // orderId "A1" and amount 600, order_id is "A1" and cp_amount and gold are both 600.
            com.google.gson.ln.JsonObject jsonObject = new com.google.gson.ln.JsonObject();
            jsonObject.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jsonObject.addProperty("cp_amount", amount);
            jsonObject.addProperty("cp_serverNo", serverName == null ? "" : serverName);
            jsonObject.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jsonObject.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            jsonObject.addProperty("cp_isFixed", isFixed);
            jsonObject.addProperty("gold", amount);
            jsonObject.addProperty("ext", extension == null ? "" : extension);
            jsonObject.addProperty("order_id", orderId == null ? "" : orderId);
            // keys ValroVanPayParams requires; no server order exists on this path
            jsonObject.addProperty("cp_extension", extension == null ? "" : extension);
            jsonObject.addProperty("order_name", goodName == null ? "" : goodName);
            jsonObject.addProperty("pay_notice", "");
            jsonObject.addProperty("notify_url", "");
            jsonObject.addProperty("ratio", "");
            jsonObject.addProperty("unit", "");
            mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
        }
    }

    public Object valroVanInvokeMethod(Activity activity, String methodName, String params) {
        Object result = null;
        LogUtil.Info.i(TAG, "invokeMethod=" + methodName);
        LogUtil.Data.i(TAG, "invokeMethodParam=" + params);
        // The label is computed twice: once for the compat callback and once as the return value.
        if ("getChannelLabel".equals(methodName)) {
            CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, null);
            result = getChannelLabel(activity);
        } else if ("getVertifyKey".equals(methodName)) {
            LogUtil.Data.i(TAG, "getVertifyKey=" + getVerifyKey());
            result = getVerifyKey();
        } else if ("isVertify".equals(methodName)) {
            LogUtil.Data.i(TAG, "isVertify=" + isVerify());
            result = isVerify();
        } else if ("getH5Url".equals(methodName)) {
            result = getH5Url();
        } else {
            // bindPhone is not matched by the tests below, so it also reaches the final else. It
            // is therefore forwarded to the assist SDK and the platform invokeMethod after the
            // bind web page is requested.
            if ("bindPhone".equals(methodName)) {
                valroVanBindPhone(activity);
            }
            if ("isNotchScreen".equals(methodName)) {
                result = isNotchScreen(activity);
            } else if ("isEmulator".equals(methodName)) {
                // The emulator check runs twice: once for the callback JSON and once for the
                // returned value.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isEmulator", isEmulator(activity));
                    CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = isEmulator(activity);
            } else {
                try {
                    // The assist SDK sees the call first, but only the platform's return value is
                    // kept. An exception from either leaves result null.
                    AssistSdkManager.getInstance(activity).invokeMethod(activity, methodName, params);
                    result = isRepackage ? mThridPartyPlatform.invokeMethod(activity, methodName, params) : mDefaultPlatform.invokeMethod(activity, methodName, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void valroVanVerifiMobile(Context context, CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        // Platform exceptions are printed and swallowed, so the listener may never be called.
        try {
            if (isRepackage) {
                mThridPartyPlatform.verifiMobile(context, onVerifiMobileListener);
            } else {
                mDefaultPlatform.verifiMobile(context, onVerifiMobileListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void valroVanBindPhone(Activity activity) {
        if (isRepackage) {
            // Only does something in repackaged mode with a logged-in user. Otherwise it just
            // logs, or does nothing at all.
            if (FusionSdkContext.curUserId == null) {
                LogUtil.Info.i(TAG, "Invalid login token");
            } else {
                valrovanOpenWeb(activity, "lnSdkUrl://uc/user/bind");
            }
        }
    }

    public void valrovanOpenWeb(final Activity activity, final String url) {
        if (isRepackage) {
            // Before init succeeds, or outside repackaged mode, the given URL opens directly.
            // Otherwise the server is asked for a redirect URL first.
            if (FusionSdkContext.isInitSucc()) {
                OkHttpAsyncTask<RediretUrlResponse> okHttpAsyncTask = new OkHttpAsyncTask<RediretUrlResponse>(new IResponse<RediretUrlResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(RediretUrlResponse t) {
                        // Opens the server-provided URL rather than the URL that was passed in.
                        FloatWebViewActivity.start(activity, t.data.getUrl());
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Toast.makeText(activity, Constant.Message.HTTP_CONNECT_ERROR, Toast.LENGTH_SHORT).show();
                        // A failed redirect request shows a connection-error toast and then falls
                        // back to opening the original URL.
                        FloatWebViewActivity.start(activity, url);
                    }
                }, RediretUrlResponse.class, activity);
                okHttpAsyncTask.execute(NetMsgHandler.createRedirectUrlRequest(url));
            } else {
                FloatWebViewActivity.start(activity, url);
            }
        } else {
            FloatWebViewActivity.start(activity, url);
        }
    }

    /**
     * Returns "valrovan" whenever the agent is not repackaged, whatever channel the properties gave.
     */
    public String getChannelLabel(Activity activity) {
        if (isRepackage) {
            return FusionSdkContext.channel;
        } else {
            return "valrovan";
        }
    }

    public boolean isNotchScreen(Activity activity) {
        return DisplayAdapter.hasNotch(activity);
    }

    public boolean isEmulator(Activity activity) {
        return AndroidUtil.notHasLightSensorManager(activity);
    }

    /**
     * 获取vertifyKey
     *
     * @return 返回实名认证key
     */
    public String getVerifyKey() {
        // Returns "" until the init result exists, and otherwise returns the key from that result.
        return FusionSdkContext.initResult == null ? "" : (FusionSdkContext.initResult.getVertifyKey());
    }

    /**
     * 获取实名认证开关客户端
     *
     * @return 实名认证是否打开（true：打开，false：关闭）
     */
    public boolean isVerify() {
        // Returns false until the init result exists.
        return FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify();

    }

    public String getH5Url() {
        // Returns "" until the init result exists.
        return FusionSdkContext.initResult == null ? "" : (FusionSdkContext.initResult.getH5Url());
    }

    /**
     * 下单监听
     */
    private class OnOrderResponseListener implements IResponse<OrderResponse> {
        /**
         * Holds the original charge arguments so they can be merged into the server's order data
         * once the order returns.
         */
        Context context;
        String orderId;
        String goodName;
        long amount;
        String serverNo;
        String roleName;
        String rolelevel;
        boolean isFixed;
        String extension;
        CallbackHandler.OnChargeListener onChargeListener;

        public OnOrderResponseListener(Context context, String orderId, String goodName, long amount,
                                       String serverNo, String roleName, String rolelevel, boolean isFixed,
                                       String extension, CallbackHandler.OnChargeListener onChargeListener) {
            this.context = context;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.rolelevel = rolelevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.onChargeListener = onChargeListener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(OrderResponse t) {
            // The server's data object is changed in place. The caller's fields are added under
            // cp_ keys, with null strings stored as "".
            com.google.gson.ln.JsonObject jsonObject = t.getData();
            jsonObject.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jsonObject.addProperty("cp_amount", amount);
            jsonObject.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jsonObject.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jsonObject.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            jsonObject.addProperty("cp_isFixed", isFixed);
            jsonObject.addProperty("cp_extension", extension == null ? "" : extension);

            // A check_pay value of "1" marks the order for third-party payment. Any other string
            // sends it to the default platform.
            boolean isThridPartyPay = "1".equals(jsonObject.get("check_pay").getAsString());
            final CallbackHandler.OnChargeListener callerListener = onChargeListener;
            // The caller's listener is wrapped so a successful payment is also reported to the
            // assist SDK with the order id and amount. The original listener is kept in callerListener so it
            // is called exactly once.
            onChargeListener = new CallbackHandler.OnChargeListener() {
                @Override
                public void onSuccess(PayResult payResult) {
                    if (callerListener != null) {
                        callerListener.onSuccess(payResult);
                    }
                    try {
                        JSONObject json = new JSONObject();
                        // Reports the server's order_id and the caller's amount as a string, for
                        // example "600", to the assist SDK. This happens after the caller has
                        // already been told of success.
                        json.put("order_id", jsonObject.get("order_id").getAsString());
                        json.put("amount", jsonObject.get("cp_amount").getAsString());
                        AssistSdkManager.getInstance(context).onPay((Activity) context, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callerListener != null) {
                        callerListener.onFailure(errorCode, errorMsg);
                    }
                }
            };
            // 根据下单信息判断调起的是哪种支付方式
            if (isThridPartyPay && (FusionSdkContext.initResult.isOpenLogin() || FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.charge");
                mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);
            } else if (isThridPartyPay && !FusionSdkContext.initResult.isOpenLogin() && !FusionSdkContext.initResult.isOpenPay()) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.init and charge");
                // The cast means this path needs an Activity context, which valroVanCharge already
                // ensures.
                mThridPartyPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else if (!isThridPartyPay && (!FusionSdkContext.initResult.isOpenLogin() || !FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mValroVanPlatform.charge");
                // Reached when check_pay is not "1" and at least one flag is closed. In that case
                // OnInitResponseListener already initialized the default platform.
                mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
            } else if (!isThridPartyPay && FusionSdkContext.initResult.isOpenLogin() && FusionSdkContext.initResult.isOpenPay()) {
                LogUtil.Info.i(TAG, "mValroVanPlatform.init and charge");
                mDefaultPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else {
                LogUtil.Info.i(TAG, Constant.Message.NO_PAYMENT);
                if (onChargeListener != null) {
                    onChargeListener.onFailure(-103, Constant.Message.NO_PAYMENT);
                }
            }
        }

        @Override
        public void onError(ValroVanFusionException e) {
            // A failed server order is passed to the current listener with the server's error code
            // and message.
            if (onChargeListener != null) {
                onChargeListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * 初始化监听
     */
    private class OnInitResponseListener implements IResponse<InitResult> {
        /**
         * Joins the two asynchronous platform inits into one callback to the caller.
         */
        Activity activity;
        CallbackHandler.OnInitListener initListener;
        /**
         * The finish flags belong to this listener, while the success and need flags are SdkAgent
         * fields that valroVanLogin reads later. mErrorCode and mErrorMsg hold the most recent
         * failure.
         */
        private volatile boolean mValroVanInitFinish = false;
        private volatile boolean mThridPartInitFinish = false;
        private int mErrorCode;
        private String mErrorMsg;

        public OnInitResponseListener(Activity activity, CallbackHandler.OnInitListener initListener) {
            this.activity = activity;
            this.initListener = initListener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(ValroVanFusionException e) {
            // A failed server init is reported straight to the caller, and neither platform is
            // initialized.
            if (initListener != null) {
                initListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }

        @Override
        public void onComplete(InitResult t) {
            // 如果第三方下单或者登录没有集成，则需要默认渠道先初始化
            if (!t.isOpenLogin() || !t.isOpenPay()) {
                if (!t.isOpenLogin() && !t.isOpenPay()) {
                    // 第三方登录和下单都没有集成第三方渠道，则只初始化乐牛，并且将第三方渠道的初始化标记为成功
                    mThridPartInitSucc = true;
                    mThridPartInitFinish = true;
                    mThridPartyNeedInit = false;
                }
                mDefaultPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mValroVanInitFinish = true;
                        mValroVanInitSucc = true;
                        if (mThridPartInitFinish && mThridPartInitSucc) {
                            // For each pair of platform callbacks, only the second to arrive
                            // reports. Success requires both sides to have succeeded, and a
                            // failure on either side reports the stored error.
                            initListener.onSuccess();
                        } else if (mThridPartInitFinish && !mThridPartInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // If the third-party side has not finished yet, nothing is reported here.
                        // Its later callback sees mValroVanInitSucc false and reports this stored
                        // error.
                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;
                        mValroVanInitSucc = false;
                        mValroVanInitFinish = true;
                        if (mThridPartInitFinish) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }
                });
            }
            // The third-party platform is initialized when either flag is open. With both open,
            // the default side is marked finished and successful in advance and is skipped
            // entirely. With only one open, both inits run and race.
            if (t.isOpenLogin() || t.isOpenPay()) {
                if (t.isOpenLogin() && t.isOpenPay()) {
                    // 第三方登录和下单都集成第三方渠道，则乐牛无需初始化，并且将乐牛的初始化标记为成功
                    mValroVanInitSucc = true;
                    mValroVanInitFinish = true;
                    mValroVanNeedInit = false;
                }
                mThridPartyPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mThridPartInitSucc = true;
                        mThridPartInitFinish = true;
                        if (mValroVanInitFinish && mValroVanInitSucc) {
                            initListener.onSuccess();
                        } else if (mValroVanInitFinish && !mValroVanInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // When both sides fail, the second failure overwrites the stored error and
                        // is the one reported.
                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;
                        mThridPartInitSucc = false;
                        mThridPartInitFinish = true;
                        if (mValroVanInitFinish) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }
                });
            }
        }

    }
}
