/*
 * Keeps the official SDK's session in ValroVanContext. valroVanInit stores the app info and host,
 * asks the server, and saves the init result; login, role reporting and charging each test that
 * result before doing anything. Login opens LoginDialog, which reports its outcome to the game
 * through CallbackHelper's user listener. Charging checks the amount, then init and login, and
 * opens PayDialog with the role id remembered from setRoleData. Logout only clears the current
 * user on this side, exit hands straight back to the game, and the activity lifecycle methods do
 * nothing.
 */
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.ln.JsonObject;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.view.LoginDialog;
import com.valrovan.official.view.PayDialog;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * The official SDK's entry: init, the login screen, logout, exit, role data and the pay screen.
 * Server errors reach the listeners with the server's code and message.
 */
public class Api {
    /** onFailure codes of the SDK's own: amount refused, not initialised or not logged in. */
    public static final int ERROR_AMOUNT = -101;
    /**
     * Also used by valroVanLogin, and by valroVanCharge when no user is logged in; only the
     * message tells these cases apart.
     */
    public static final int ERROR_NOT_INIT = -102;

    /**
     * Created on the first getInstance call and kept for the process; mGameRole lives on it, so
     * every call must go through this one instance.
     */
    private static Api sInstance;
    private GameRoleBean mGameRole;

    public static Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, final CallbackHelper.OnInitListener listener) {
        // Stored before the request is sent, and kept even if the server call then fails.
        ValroVanContext.appInfo = appInfo;
        ValroVanContext.host = appInfo.getHost();
        loadMessages(activity);
        new OkHttpAsyncTask<InitializeResponse>(new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitializeResponse t) {
                // An answer with no data counts as a failed init: initResultBean stays null, so
                // login and charge keep refusing.
                if (t.data == null) {
                    listener.onFailure(ERROR_NOT_INIT, Constant.Message.INIT_NULL);
                    return;
                }
                // valroVanLogin, setRoleData and valroVanCharge test this field being non-null to
                // know that init succeeded.
                ValroVanContext.initResultBean = t.data;
                listener.onSuccess();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // Network and server errors pass the exception's code and message on unchanged.
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }, InitializeResponse.class, activity).execute(NetMsgHandler.createInitRequest(activity));
    }

    /** Loads the Constant.Message texts, which a call before valroVanInit shows too. */
    private static void loadMessages(Context context) {
        ResourcesUtil.getInstance(context);
        Constant.Message.init();
    }

    public void valroVanLogin(Activity activity) {
        // Without a successful init the messages may never have been loaded, so they are loaded
        // here before the toast; the failure goes to the user listener.
        if (ValroVanContext.initResultBean == null) {
            loadMessages(activity);
            Toast.makeText(activity, Constant.Message.LOGIN_INIT_FAIL, Toast.LENGTH_SHORT).show();
            CallbackHelper.onLoginFailure(ERROR_NOT_INIT, Constant.Message.LOGIN_INIT_FAIL);
            return;
        }
        // The dialog itself reports success, refusal or cancel through CallbackHelper.
        new LoginDialog(activity).show();
    }

    public void valroVanLogout(Activity activity) {
        // Only local state is cleared and no server call is made; valroVanCharge refuses until the
        // next login.
        ValroVanContext.currentUser = null;
        CallbackHelper.onLogout();
    }

    /** The official SDK has no exit screen: the game exits. */
    public void ValroVanExit(Activity activity, CallbackHelper.OnExitListener listener) {
        listener.onGameExit();
    }

    /** Sends the role to the server; its id goes into later orders. */
    public void setRoleData(Context context, GameRoleBean role) {
        // The role is kept even before init, so a later charge still gets its role id; only the
        // report is skipped.
        mGameRole = role;
        if (ValroVanContext.initResultBean == null) {
            return;
        }
        // No callback is passed, so nothing here reacts to the answer.
        new OkHttpAsyncTask<JsonObject>(null, JsonObject.class, context).execute(NetMsgHandler.createCollectRoleRequest(
                role.getBalance(), role.getChannel(), role.getLevel(), role.getMount(), role.getPartyname(),
                role.getRoleid(), role.getRolename(), role.getServer_id(), role.getSex(), role.getSword(),
                role.getType(), role.getVip()));
    }

    public void valroVanCharge(Context context, String orderId, String goodName, long amount, String serverNo,
                               String roleName, String roleLevel, boolean isFixed, String extension,
                               CallbackHelper.OnChargeListener listener) {
        loadMessages(context);
        String refusal = null;
        // The amount is checked before init or login: -5 gives PAY_AMOUNT_NEGATIVE and 0 gives
        // PAY_AMOUNT_INVALID, both with ERROR_AMOUNT.
        if (amount < 0) {
            refusal = Constant.Message.PAY_AMOUNT_NEGATIVE;
        } else if (amount == 0) {
            refusal = Constant.Message.PAY_AMOUNT_INVALID;
        }
        if (refusal != null) {
            Toast.makeText(context, refusal, Toast.LENGTH_SHORT).show();
            listener.onFailure(ERROR_AMOUNT, refusal);
            return;
        }
        if (ValroVanContext.initResultBean == null || ValroVanContext.currentUser == null) {
            ResourcesUtil res = ResourcesUtil.get();
            // Not initialised takes precedence over not logged in; the second message is read
            // straight from the string resource ln4_py_not_login.
            String message = ValroVanContext.initResultBean == null ? Constant.Message.INIT_NOT_INIT
                    : res.getResources().getString(res.getString("ln4_py_not_login"));
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            listener.onFailure(ERROR_NOT_INIT, message);
            return;
        }
        // Without an earlier setRoleData call, the order goes out with an empty role id.
        String roleId = mGameRole == null ? "" : mGameRole.getRoleid();
        new PayDialog(context, orderId, goodName, amount, serverNo, roleId, roleName, roleLevel, extension, listener).show();
    }

    /**
     * These lifecycle hooks do nothing in the official SDK.
     */
    public void onCreate(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
