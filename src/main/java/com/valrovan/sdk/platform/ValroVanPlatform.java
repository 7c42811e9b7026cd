/*
 * Adapts a third-party API (Api) for login, payment, role data and activity lifecycle to the
 * fusion SDK's ThridPartyPlatform contract. init builds an AppInfo from the config properties and
 * the shared FusionSdkContext, passes patch details to LnPatchBridge, starts the API and registers
 * a user listener that forwards logout and login events to CallbackHandler. mApi is assigned only
 * in init, so each method that reaches the API does nothing until init has run, and exit reports a
 * game exit instead. When SdkAgent.isRepackage() is true, login results go through
 * doFusionSdkLogin; otherwise they go straight to CallbackHandler. Payment reads order fields from
 * a JSON object and maps the API's PayResult onto the SDK's own PayResult.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.ln.JsonObject;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.fix.LnPatchBridge;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ValroVanPlatform extends ThridPartyPlatform {

    /**
     * Stays null until init runs, and every forwarding method checks it before calling the API.
     */
    private Api mApi;

    @Override
    public void init(final Activity activity, Properties config, final CallbackHandler.OnInitListener initListener) {
        mApi = Api.getInstance();

        AppInfo appInfo = new AppInfo();
        // Properties.getProperty returns null for a missing key, and that null is stored in
        // AppInfo unchanged.
        appInfo.setAppId(config.getProperty("ln_appid"));
        appInfo.setAppSeceret(config.getProperty("ln_appkey"));
        appInfo.setAdVer(config.getProperty("ln_fusion_ver"));
        appInfo.setHost(FusionSdkContext.host);
        appInfo.setLanguage(FusionSdkContext.language);

        // Patch details are handed to LnPatchBridge before valroVanInit runs, so the bridge already
        // holds them when initialisation starts.
        LnPatchBridge.setTo(LnPatchContext.getPackageName(activity), LnPatchContext.getVersion(), LnPatchContext.getResources(activity),
                LnPatchContext.hasPatch(), LnPatchContext.getCodePath(activity));
        mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {

            @Override
            public void onSuccess() {
                if (initListener != null) initListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (initListener != null) initListener.onFailure(errorCode, errorMsg);
            }
        });

        // Registered after valroVanInit has been called, so any login event from here on reaches
        // this listener. The two-argument login registers another listener through the same
        // setter.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {

            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }

            @Override
            public void onLoginSuccess(String account, String unionUid, String login_token) {
                // In a repackaged build the account, union uid and token are passed to
                // doFusionSdkLogin for the fusion login step. Otherwise they go to CallbackHandler
                // as they arrived.
                if (SdkAgent.isRepackage()) {
                    doFusionSdkLogin(activity, account, unionUid, login_token);
                } else {
                    CallbackHandler.onLoginSuccess(account, unionUid, login_token);
                }
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                CallbackHandler.onLoginFailure(errorCode, errorMsg);
            }

        });
    }

    @Override
    public void login(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogin(activity);
        }
    }

    /**
     * Starts the API login first and then installs a listener that can hand results to the
     * caller's IResponse. If init has not run, neither step happens and the listener is never
     * called.
     */
    public void login(final Activity activity, final IResponse<LoginResponse> listener) {
        if (mApi != null) {
            mApi.valroVanLogin(activity);

            CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {

                @Override
                public void onLogout() {
                    CallbackHandler.onLogoutSuccess();
                }

                @Override
                public void onLoginSuccess(String account, String unionUid, String login_token) {
                    if (SdkAgent.isRepackage()) {
                        if (listener != null) {
                            // A non-null listener selects the doFusionSdkLogin overload that takes
                            // true and the listener. A null listener falls back to the
                            // four-argument form that init's listener uses.
                            doFusionSdkLogin(activity, true, listener, account, unionUid, login_token);
                        } else {
                            doFusionSdkLogin(activity, account, unionUid, login_token);
                        }
                    } else {
                        CallbackHandler.onLoginSuccess(account, unionUid, login_token);
                    }
                }

                @Override
                public void onLoginFailure(int errorCode, String errorMsg) {
                    CallbackHandler.onLoginFailure(errorCode, errorMsg);
                }

            });
        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogout(activity);
        }
    }

    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        if (mApi != null) {
            // Both exit outcomes are passed straight through, and a null onExitListener drops
            // them.
            mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {

                @Override
                public void onGameExit() {
                    if (onExitListener != null) onExitListener.onGameExit();
                }

                @Override
                public void onChannelExit() {
                    if (onExitListener != null) onExitListener.onChannelExit();
                }
            });
        } else {
            // Without an initialised API, the caller is told the game should exit so that it can
            // close normally.
            if (onExitListener != null) onExitListener.onGameExit();
        }
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRole) {
        // Copies each field one by one into the API's own GameRoleBean class of the same name.
        // gameRole must be non-null because its getters are called unconditionally.
        if (mApi != null) {
            com.valrovan.official.vo.GameRoleBean bean = new com.valrovan.official.vo.GameRoleBean();
            bean.setBalance(gameRole.getBalance());
            bean.setChannel(gameRole.getChannel());
            bean.setLevel(gameRole.getLevel());
            bean.setMount(gameRole.getMount());
            bean.setPartyname(gameRole.getPartyname());
            bean.setRoleid(gameRole.getRoleid());
            bean.setRolename(gameRole.getRolename());
            bean.setServer_id(gameRole.getServer_id());
            bean.setSex(gameRole.getSex());
            bean.setSword(gameRole.getSword());
            bean.setType(gameRole.getType());
            bean.setVip(gameRole.getVip());
            mApi.setRoleData(context, bean);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (mApi != null) {
            mApi.onCreate(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mApi != null) {
            mApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null) {
            mApi.onDestroy(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mApi != null) {
            mApi.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null) {
            mApi.onPause(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mApi != null) {
            mApi.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null) {
            mApi.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("account", params[0]);
        jsonObj.put("union_uid", params[1]);
        jsonObj.put("login_token", params[2]);
        return jsonObj;
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject object, final CallbackHandler.OnChargeListener onChargeListener) {
        // If init has not run, the order is dropped and onChargeListener is never called.
        if (mApi != null) {
            // Each of these keys must be present. A missing key makes get return null, and the
            // getAs call that follows then throws before any charge starts.
            String extension = object.get("ext").getAsString();
            long gold = object.get("gold").getAsLong();
            String orderId = object.get("order_id").getAsString();
            String goodName = object.get("cp_goodName").getAsString();
            String serverNo = object.get("cp_serverNo").getAsString();
            String roleName = object.get("cp_roleName").getAsString();
            String roleLevel = object.get("cp_rolelevel").getAsString();
            boolean isFixed = object.get("cp_isFixed").getAsBoolean();

            // The API takes the order id first, the gold amount after the goods name, and the ext
            // string last, so these arguments do not follow the JSON read order.
            mApi.valroVanCharge(context, orderId, goodName, gold, serverNo, roleName, roleLevel, isFixed, extension, new CallbackHelper.OnChargeListener() {

                @Override
                public void onSuccess(PayResult payResult) {
                    if (onChargeListener != null) {
                        // Only the amount and pay identifier are carried into the SDK result. With
                        // a null onChargeListener, the success result is discarded.
                        com.valrovan.sdk.vo.PayResult payRsl = new com.valrovan.sdk.vo.PayResult();
                        payRsl.setAmount(payResult.getAmount());
                        payRsl.setPayIdentify(payResult.getPayIdentify());
                        onChargeListener.onSuccess(payRsl);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (onChargeListener != null) onChargeListener.onFailure(errorCode, errorMsg);
                }
            });
        }
    }

}
