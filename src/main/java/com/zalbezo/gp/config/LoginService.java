/*
 * Sends account, role, IM and order requests to the server through HttpUtil.post, building form
 * parameters on top of the Client_id and Client_secret from SdkConfig. Every call except
 * createOrder goes through post, which parses the body as JSON and hands null to the handler when
 * the request fails or the body is not JSON. ok treats only status "1" as success, and code turns
 * a null reply into "203". Logins, and registrations with sign-in, record the account in the
 * shared uid field and store its payment-lock flag in preferences; getAccountInfo later sends that
 * uid.
 */
package com.zalbezo.gp.config;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.zalbezo.gp.facebook.FacebookHelper;
import com.zalbezo.gp.listener.AccountCallback;
import com.zalbezo.gp.listener.FacebookLoginListener;
import com.zalbezo.gp.listener.GoogleBindCallback;
import com.zalbezo.gp.listener.ImCallback;
import com.zalbezo.gp.listener.InitCallback;
import com.zalbezo.gp.listener.LoginCallback;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnOrderListener;
import com.zalbezo.gp.listener.OnStateListener;
import com.zalbezo.gp.listener.RegisterCallback;
import com.zalbezo.gp.model.UserInfo;
import com.zalbezo.gp.ui.ImDialog;
import com.zalbezo.gp.utils.AesCipher;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Client of the Eyou server (base URL and paths from SdkConfig): init, accounts, role and service
 * info, IM token and orders. Replies are JSON {status, code, message, data}; status "1" is success,
 * and a failed request reports code "203" (network). It stores the flags the server drives.
 */
public class LoginService {
    /** Preference keys the init reply sets. */
    private static final String[] INIT_FLAGS = {"isShowFloat", "isShowContact", "ip", "localc", "isLoginBtn", "googleloginflag"};
    /**
     * Used as the error code when the reply is null, which covers both a failed request and a
     * non-JSON body.
     */
    private static final String NETWORK_ERROR = "203";
    private static LoginService instance;

    /** The account signed in last. */
    private String uid = "";

    /**
     * synchronized, so two threads asking at once still get one instance, and with it one shared
     * uid.
     */
    public static synchronized LoginService getInstance() {
        if (instance == null) {
            instance = new LoginService();
        }
        return instance;
    }

    /** Receives the reply as JSON, or null when the request failed or the body is not JSON. */
    private interface Reply {
        /**
         * Each request below implements this, and every implementation must handle a null json.
         */
        void onReply(JSONObject json);
    }

    /**
     * Every request ends in exactly one onReply call: the parsed object, or null when parsing
     * throws or the request fails.
     */
    private void post(Context context, String path, Map<String, String> params, final Reply reply) {
        HttpUtil.post(SdkConfig.getInstance(context).getBaseUrl() + path, params, new HttpCallback() {
            @Override
            public void onSuccess(String body, int requestId) {
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    // A non-JSON body is logged and passed on as null, so callers treat it the
                    // same as a network failure.
                    LogUtil.e("bad reply " + body);
                }
                reply.onReply(json);
            }

            @Override
            public void onFailure(Call call, Exception e, int requestId) {
                LogUtil.e("request failed " + e);
                reply.onReply(null);
            }
        });
    }

    private static boolean ok(JSONObject json) {
        // Only "1" counts. A missing status reads as "", and a numeric 1 is read by optString as
        // "1".
        return json != null && "1".equals(json.optString("status"));
    }

    private static JSONObject data(JSONObject json) {
        // An absent or non-object data field becomes an empty object, so later optString calls
        // return "" instead of throwing.
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private static String code(JSONObject json) {
        // For a parsed reply without a code field, optString gives "".
        return json == null ? NETWORK_ERROR : json.optString("code");
    }

    /**
     * Returns a fresh map with the configured game id and secret. Several callers then overwrite
     * Client_id and Client_secret with their own arguments.
     */
    private Map<String, String> game(Context context) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("Client_id", SdkConfig.getInstance(context).gameId);
        p.put("Client_secret", SdkConfig.getInstance(context).clientSecret);
        return p;
    }

    /** Keeps the signed-in account and its payment lock (the "<uid>" flag and "locktime"). */
    private void signedIn(Context context, JSONObject data) {
        // Overwrites the shared uid that getAccountInfo sends. A reply without uid sets it to "".
        uid = data.optString("uid");
        saveLock(context, uid, data);
    }

    private void saveLock(Context context, String uid, JSONObject data) {
        // The lock flag is stored under the uid itself as the key, and defaults to "0" when the
        // reply has none. For example, uid "123" with lock "1" stores "123" → "1".
        PrefsUtil.put(context, uid, data.optString("lock", "0"));
        // locktime is written only when present, so otherwise the previous value stays. It is a
        // single key, not tied to any uid.
        if (data.has("locktime")) {
            PrefsUtil.put(context, "locktime", data.optString("locktime"));
        }
    }

    public void init(final Context context, final InitCallback callback) {
        // Saved before the request because requestInit reads it back from preferences as hdid.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        PrefsUtil.put(context, "android_device_id", deviceId == null ? "" : deviceId);
        requestInit(context, SdkConfig.getInstance(context).gameId, callback);
    }

    /**
     * This overload skips saving the device id, so hdid carries whatever an earlier init stored,
     * or "".
     */
    public void init(Context context, String gameId) {
        requestInit(context, gameId, null);
    }

    private void requestInit(final Context context, String gameId, final InitCallback callback) {
        Map<String, String> p = game(context);
        // Replaces the configured Client_id that game() put in, so a caller can initialize with
        // another game id.
        p.put("Client_id", gameId);
        p.put("hdid", "" + PrefsUtil.get(context, "android_device_id", ""));
        p.put("package", context.getPackageName());
        post(context, SdkConfig.getInstance(context).initPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // On failure no flag changes, so the values from the last successful init stay in
                // effect.
                if (ok(json)) {
                    JSONObject data = data(json);
                    // Only keys present in data are written; a key missing from the reply keeps
                    // its stored value. Values are stored as strings, for example isShowContact
                    // "1".
                    for (String key : INIT_FLAGS) {
                        if (data.has(key)) {
                            PrefsUtil.put(context, key, data.optString(key));
                        }
                    }
                }
                // The callback fires whatever the outcome, with the server message, or "network
                // error" for a null reply.
                if (callback != null) {
                    callback.onInit(json == null ? "network error" : json.optString("message"));
                }
            }
        });
    }

    /** Nothing here shows or dismisses a window, so the listener is not kept. */
    public void setOnStateListener(Context context, OnStateListener listener) {
    }

    /**
     * The caller's game id and secret replace the configured ones. On success the shared uid is
     * set before onSuccess receives it.
     */
    public void login(final Activity activity, String gameId, String clientSecret, String username, String password, final LoginCallback callback) {
        Map<String, String> p = game(activity);
        p.put("Client_id", gameId);
        p.put("Client_secret", clientSecret);
        p.put("username", username);
        p.put("password", password);
        post(activity, SdkConfig.getInstance(activity).loginPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    signedIn(activity, data(json));
                    callback.onSuccess(uid);
                } else {
                    // Reports the server's code, or "203" when the request failed or the body was
                    // not JSON.
                    callback.onError(code(json));
                }
            }
        });
    }

    public void register(Activity activity, String username, String password, String email, RegisterCallback callback) {
        // Ordinary registration signs the new account in.
        register(activity, username, password, email, true, callback);
    }

    /** signIn false registers an account beside the signed-in one (the float's support account). */
    public void register(final Activity activity, String username, String password, String email, final boolean signIn,
                         final RegisterCallback callback) {
        Map<String, String> p = game(activity);
        p.put("username", username);
        p.put("password", password);
        p.put("email", email);
        post(activity, SdkConfig.getInstance(activity).registerPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    // With signIn false, neither the shared uid nor the lock preferences change.
                    if (signIn) {
                        signedIn(activity, data(json));
                    }
                    // The new account's uid is read straight from data, so it is reported even
                    // when signIn is false.
                    callback.onSuccess(data(json).optString("uid"));
                } else {
                    callback.onError(code(json));
                }
            }
        });
    }

    /**
     * Follows the same sign-in path as login: the shared uid and lock flag are saved before the
     * callback runs.
     */
    public void googleLogin(final Activity activity, String gameId, String email, String givenName, final GoogleBindCallback callback) {
        Map<String, String> p = game(activity);
        p.put("Client_id", gameId);
        p.put("email", email);
        p.put("given_name", givenName);
        post(activity, SdkConfig.getInstance(activity).googleLoginPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    signedIn(activity, data(json));
                    // result from data is passed through as text, and "" when absent.
                    callback.onSuccess(uid, data(json).optString("result"));
                } else {
                    callback.onError(code(json));
                }
            }
        });
    }

    public void facebookLogin(final Activity activity, String gameId, String clientSecret, final FacebookLoginListener listener) {
        // Reads the current Facebook access token from FacebookHelper; its user id and token
        // string are sent to the server.
        AccessToken token = FacebookHelper.getInstance().getAccessToken();
        Map<String, String> p = game(activity);
        p.put("Client_id", gameId);
        p.put("Client_secret", clientSecret);
        p.put("fb_id", token.getUserId());
        p.put("access_token", token.getToken());
        post(activity, SdkConfig.getInstance(activity).facebookLoginPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    signedIn(activity, data(json));
                    listener.onSuccess(uid, data(json).optString("result"));
                } else {
                    listener.onError(code(json));
                }
            }
        });
    }

    /**
     * Fire-and-forget: the outcome is only logged, and nothing is stored or reported back.
     */
    public void uploadFacebookUser(Activity activity, UserInfo user) {
        Map<String, String> p = game(activity);
        p.put("Client_id", user.gameId);
        p.put("Client_secret", user.clientSecret);
        p.put("id", user.id);
        p.put("email", user.email);
        p.put("first_name", user.firstName);
        p.put("gender", user.gender);
        p.put("last_name", user.lastName);
        p.put("link", user.link);
        p.put("locale", user.locale);
        p.put("name", user.name);
        p.put("timezone", user.timezone);
        p.put("verified", user.verified);
        p.put("updated_time", user.updatedTime);
        post(activity, SdkConfig.getInstance(activity).facebookUserPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                LogUtil.d("facebook user uploaded: " + ok(json));
            }
        });
    }

    /** Keeps the account for the next login screen; the password AES-encrypted. */
    public void saveAccount(Activity activity, String gameId, String username, String pwd, String uid) {
        // The username is stored even if encryption fails below, in which case any previously
        // stored password stays unchanged.
        PrefsUtil.put(activity, "username", username);
        try {
            PrefsUtil.put(activity, "password", new AesCipher().encrypt(pwd));
        } catch (Exception e) {
            LogUtil.e("encrypt failed " + e);
        }
    }

    /**
     * Refreshes only the lock flag and locktime for sdkuid. The shared uid is untouched, and a
     * failed reply changes nothing.
     */
    public void saveRoleInfo(final Context context, String roleid, final String sdkuid) {
        Map<String, String> p = game(context);
        p.put("uid", sdkuid);
        p.put("roleid", roleid);
        post(context, SdkConfig.getInstance(context).roleInfoPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    saveLock(context, sdkuid, data(json));
                }
            }
        });
    }

    /**
     * The caller's game id and secret replace the configured ones.
     */
    public void initServiceInfo(Activity activity, String gameId, String clientSecret, String serverid, String sdkuid, String roleid, final OnActiveListener listener) {
        Map<String, String> p = game(activity);
        p.put("Client_id", gameId);
        p.put("Client_secret", clientSecret);
        p.put("serverid", serverid);
        p.put("uid", sdkuid);
        p.put("roleid", roleid);
        post(activity, SdkConfig.getInstance(activity).serviceInfoPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // The listener is called only on success. On a server error or network failure it
                // is never called.
                if (ok(json)) {
                    JSONObject data = data(json);
                    // Each flag is true only for the string "1"; a missing key gives false.
                    listener.onSuccess("1".equals(data.optString("isShowFb")), "1".equals(data.optString("isMorePay")),
                            "1".equals(data.optString("isFacebookEffect")), "1".equals(data.optString("hasLineFive")));
                }
            }
        });
    }

    /** Gets an IM token for the account and opens the IM window with it. */
    public void showIM(final Activity activity, final String serverid, final String sdkuid, final String roleid, final ImCallback callback) {
        // game() keeps the configured Client_id here, unlike the requests that take a gameId
        // argument.
        Map<String, String> p = game(activity);
        p.put("serverid", serverid);
        p.put("uid", sdkuid);
        p.put("roleid", roleid);
        post(activity, SdkConfig.getInstance(activity).imTokenPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    // The IM window opens before onSuccess runs, with the token from data, or ""
                    // if absent.
                    ImDialog.open(activity, serverid, roleid, sdkuid, data(json).optString("token"), "");
                    callback.onSuccess();
                } else {
                    callback.onFail();
                }
            }
        });
    }

    /** Creates an Eyou order; the listener receives the server's reply as is. */
    public void createOrder(Context context, String gameId, String serverId, String roleId, String sdkUid, String productName,
                            String amount, String coOrderId, String sku, String coinName, String ctext, final OnOrderListener listener) {
        // Unlike the other requests, this reply is not parsed or checked here.
        Map<String, String> p = game(context);
        p.put("Client_id", gameId);
        p.put("serverid", serverId);
        p.put("roleid", roleId);
        p.put("uid", sdkUid);
        p.put("product", productName);
        p.put("amount", amount);
        p.put("cp_order_id", coOrderId);
        p.put("sku", sku);
        p.put("coin", coinName);
        p.put("Ctext", ctext);
        HttpUtil.post(SdkConfig.getInstance(context).getBaseUrl() + SdkConfig.getInstance(context).createOrderPath, p, new HttpCallback() {
            @Override
            public void onSuccess(String body, int requestId) {
                // Any delivered HTTP body lands here, so the listener receives the raw text even
                // when the server reports an error in it.
                listener.onSuccess(body);
            }

            @Override
            public void onFailure(Call call, Exception e, int requestId) {
                listener.onError();
            }
        });
    }

    public void getAccountInfo(Activity activity, final AccountCallback callback) {
        Map<String, String> p = game(activity);
        // Sends the uid from the last sign-in in this process; before any sign-in it is "".
        p.put("uid", uid);
        post(activity, SdkConfig.getInstance(activity).accountInfoPath, p, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (ok(json)) {
                    JSONObject data = data(json);
                    callback.onSuccess(data.optString("cpid"), data.optString("appid"), data.optString("uid"), data.optString("username"));
                } else {
                    // The failure text is the server message, or "network error" for a null reply.
                    callback.onFailure(json == null ? "network error" : json.optString("message"));
                }
            }
        });
    }
}
