/*
 * Shows a full-screen login dialog for a game SDK and runs sign-in from it: a typed account and
 * password, a tourist account tied to the device, Google, and Facebook. The constructor builds the
 * views first and then loads config and saved preferences, which may start an automatic login of
 * the last used type without any tap. Each path ends in a LoginService call whose callback stores
 * state through PrefsUtil (remember and auto-login flags, login type, username and an
 * AES-encrypted password), dismisses the dialog and reports the uid to the static OnLoginListener.
 * The dialog, activity and listener are static, so each new instance replaces them for every
 * callback still pending.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.facebook.FacebookHelper;
import com.zalbezo.gp.floats.FloatLayoutManager;
import com.zalbezo.gp.google.GoogleManager;
import com.zalbezo.gp.listener.FacebookLoginListener;
import com.zalbezo.gp.listener.GoogleBindCallback;
import com.zalbezo.gp.listener.LoginCallback;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.RegisterCallback;
import com.zalbezo.gp.model.UserInfo;
import com.zalbezo.gp.utils.AesCipher;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PayRecordStore;
import com.zalbezo.gp.utils.PrefsUtil;
import com.facebook.AccessToken;

import org.json.JSONObject;

/**
 * Every clickable view in the dialog uses this instance as its click listener, and onClick tells
 * the views apart by comparing resource ids resolved by name.
 */
public class LoginDialog implements View.OnClickListener {

    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mTvForgetPwd;
    private Button mCbRememberAccount;
    private Button mCbAutoLogin;
    private LinearLayout mlayout_login;
    private TextView mTvLogin;
    /**
     * Static and replaced by every showLoginDialog call, so callbacks started by an earlier
     * instance show or dismiss whichever dialog was built last.
     */
    private static Dialog loginDialog;
    private TextView mTvRegister;
    private ImageView mImgLogo;
    private LinearLayout mImgFacebook;
    private LinearLayout mImgTwiter;
    private LinearLayout mImgGoogle;
    private TextView mTextTip;
    private TextView mBtnTourLogin;
    private ExitDialog mExitDialog;
    /**
     * Mirrors pref flag1 once a login succeeds; ticking auto-login also sets this to true.
     */
    private boolean mRememberAccount;
    /**
     * Mirrors pref flag2, which restoreLoginState reads on start to decide whether to log in at
     * once without a tap.
     */
    private boolean mAutoLogin;
    /**
     * Mirrors pref flag3, which is written as soon as the auto-login box changes; after each
     * successful login it decides the flag2 value that is stored.
     */
    private boolean mAutoLoginTicked;
    /**
     * Static, so a second LoginDialog replaces the listener that pending callbacks of the first
     * one report to.
     */
    private static OnLoginListener loginListener;
    private String mUserName;
    private String mPassword;
    /**
     * Loaded in initSdk and passed on every LoginService call, so it must be set before any login,
     * including an automatic one, starts.
     */
    private String GAME_ID;
    private String CLIENT_SECRET;
    private ProgressWheel mProgressWheel;
    /**
     * Set when the register or forgot-password view is cancelled back to this dialog, so that the
     * next back key reaching mKeyListener is swallowed once instead of opening the exit prompt.
     */
    private boolean mIgnoreBackPress;


    /**
     * Builds no dialog; the static fields keep whatever an earlier instance set.
     */
    public LoginDialog() {
    }

    /**
     * Static and assigned from the instance constructor, so every callback in this class uses the
     * most recently passed activity.
     */
    private static Activity activity;

    /**
     * With a null listener only a log line is written and no dialog appears. Otherwise the views
     * must be built before initSdk, because restoreLoginState fills and reads them and may start a
     * login at once.
     */
    public LoginDialog(Activity ctx, OnLoginListener listener) {
        loginListener = listener;
        this.activity = ctx;
        if (loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
        } else {
            showLoginDialog();
            initSdk();
        }
    }

    /**
     * GAME_ID and CLIENT_SECRET are loaded and LoginService initialised before restoreLoginState,
     * since an automatic login launched from there sends both.
     */
    public void initSdk() {
        GAME_ID = SdkConfig.getInstance(activity).gameId;
        CLIENT_SECRET = SdkConfig.getInstance(activity).clientSecret;
        LogUtil.d("GAME_ID:" + GAME_ID);
        LoginService.getInstance().init(activity, GAME_ID);
        restoreLoginState();
    }


    public void showLoginDialog() {
        // Styles, layouts, view ids, drawables and strings throughout this class are resolved by
        // name through MResource rather than through fixed resource constants.
        loginDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        WindowManager.LayoutParams wLayoutParams = loginDialog.getWindow().getAttributes();
        wLayoutParams.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // Keeps the keyboard hidden when the dialog opens and resizes the window when it appears,
        // so the input fields stay visible.
        loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing channel value counts as egoogle; only the value other selects the blue layout,
        // and the same test elsewhere picks the blue tick drawables.
        String mchannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
        if (mchannel.equals("other")) {
            loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login_blue"));
        } else {
            loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login"));
        }
        // Back can't close the dialog; mKeyListener turns a back press into an exit prompt
        // instead.
        loginDialog.setCancelable(false);

        loginDialog.setOnKeyListener(mKeyListener);

        mExitDialog = new ExitDialog(this.activity);
        mProgressWheel = (ProgressWheel) loginDialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        mEtUserName = ((EditText) loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_username"))); // 用户名
        mEtPassword = ((EditText) loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_psw"))); // 密码
        mCbRememberAccount = ((Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_select1"))); //记住账号
        // Both boxes start unticked here; restoreLoginState ticks them afterwards from the saved
        // flags.
        mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_normal"));
        mCbAutoLogin = ((Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_select2"))); //自动登录
        mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_normal"));
        mTvLogin = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_login"));
        mTvRegister = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_toregist"));
        mlayout_login = (LinearLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "layout_login"));
        mTvForgetPwd = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "forget_password")); //忘记密码
        mImgLogo = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "img_logo"));
        mImgFacebook = (LinearLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "img_facebook"));
        mImgTwiter = (LinearLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "img_twiter"));
        mImgGoogle = (LinearLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "img_google"));
        mTextTip = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "tv_contest"));
        mBtnTourLogin = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_touristlogin"));

        // Pref isshow defaults to true, so the logo is hidden only when it was stored as false.
        if (!(boolean) PrefsUtil.get(activity, "isshow", true)) {
            mImgLogo.setVisibility(View.GONE);
        }
        mTextTip.setOnClickListener(this);
        mEtUserName.setTypeface(Typeface.SANS_SERIF);
        mEtPassword.setTypeface(Typeface.SANS_SERIF);
        mTvForgetPwd.setOnClickListener(this);
        mCbRememberAccount.setOnClickListener(this);
        mCbAutoLogin.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mImgFacebook.setOnClickListener(this);
        mImgFacebook.setOnClickListener(this);
        mImgTwiter.setOnClickListener(this);
        mImgGoogle.setOnClickListener(this);
        mBtnTourLogin.setOnClickListener(this);
        loginDialog.show();
        // A long press only logs out of the Facebook session, so the next tap has to run the
        // Facebook login flow again; returning true keeps a click from following.
        mImgFacebook.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FacebookHelper.getInstance().logout();
                return true;
            }
        });
        // The tourist button shows unless isLoginBtn is stored as something other than 1, while
        // the Google button stays hidden unless googleloginflag is stored as 1.
        String Is_visible = (String) PrefsUtil.get(activity, "isLoginBtn", "1");
        if (Is_visible.equals("1")) {
            mBtnTourLogin.setVisibility(View.VISIBLE);
        } else {
            mBtnTourLogin.setVisibility(View.GONE);
        }
        String googleloginflag = (String) PrefsUtil.get(activity, "googleloginflag", "0");
        if (googleloginflag.equals("1")) {
            mImgGoogle.setVisibility(View.VISIBLE);
        } else {
            mImgGoogle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Unticking remember also unticks auto-login, since restoreLoginState only auto-logins
        // inside the remember branch, and writes flag3 false at once; ticking is only held in
        // memory until a login succeeds and doLogin writes flag1.
        if (view.getId() == MResource.getIdByName(activity, "id", "btn_select1")) {
            if (mRememberAccount) {
                mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_normal"));
                mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_normal"));
                mRememberAccount = false;
                mAutoLogin = false;
                mAutoLoginTicked = false;
                PrefsUtil.put(activity, "flag3", false);
            } else {
                String mchannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
                if (mchannel.equals("other")) {
                    mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click_blue"));
                } else {
                    mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click"));
                }
                mRememberAccount = true;
            }
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_select2")) {
            // Ticking auto-login forces remember on as well and stores flag3 true immediately;
            // unticking leaves the remember box as it was.
            if (mAutoLoginTicked) {
                mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_normal"));
                mAutoLogin = false;
                mAutoLoginTicked = false;
                PrefsUtil.put(activity, "flag3", false);
            } else {
                String mchannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
                if (mchannel.equals("other")) {
                    mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click_blue"));
                    mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click_blue"));
                } else {
                    mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click"));
                    mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click"));
                }
                mRememberAccount = true;
                mAutoLogin = true;
                mAutoLoginTicked = true;
                PrefsUtil.put(activity, "flag3", true);
            }
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_login")) {
            // ClickGuard drops a repeat tap on the same id that comes too fast, so one tap sends
            // only one request.
            if (ClickGuard.isFastDoubleClick(view.getId())) return;
            mUserName = mEtUserName.getText().toString().trim();
            mPassword = mEtPassword.getText().toString().trim();
            // Uses a non-short-circuit or, so both checks run; if either value is empty after
            // trimming, the toast shows and no request is sent.
            if (ZalbeZoUtil.isNullOrEmpty(mUserName) | ZalbeZoUtil.isNullOrEmpty(mPassword)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_pwd_not_null"), Toast.LENGTH_SHORT).show();
            } else {
                showProgress();
                doLogin();
            }
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_toregist")) {
            if (ClickGuard.isFastDoubleClick(view.getId())) return;

            // The login dialog is hidden while the register view is open; on success it stays
            // dismissed and the new account is saved and reported as logged in, and on cancel it
            // is shown again.
            loginDialog.dismiss();
            new RegisterDialog(this.activity, new RegisterDialog.RegisterListener() {

                @Override
                public void onSuccess(String username, String psw, String uid) {
                    saveLoginCredentials(username, psw, uid);
                    loginListener.onLoginSuccessful(uid);
                }

                @Override
                public void onCancel() {
                    // Makes mKeyListener ignore the next back key once, so returning here does not
                    // also open the exit prompt.
                    mIgnoreBackPress = true;
                    loginDialog.show();
                    // When the floating layout is enabled by isShowFloat being 1, it is hidden and
                    // then shown in its default state.
                    if (FloatLayoutManager.getInstance(activity) != null && PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
                        FloatLayoutManager.getInstance(activity).hideFloat();
                        FloatLayoutManager.getInstance(activity).showDefault();
                    }
                }
            });

        } else if (view.getId() == MResource.getIdByName(activity, "id", "img_facebook")) {
            if (ClickGuard.isFastDoubleClick(view.getId())) return;
            LogUtil.d("facebook  login ---------------");
            facebookLogin();
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_touristlogin")) {
            // The tourist tap is recorded before the login attempt and has no double-tap guard, so
            // fast repeat taps can start more than one tourist login.
            PayRecordStore.getInstance().recordTouristLogin(activity);
            touristLogin();

        } else if (view.getId() == MResource.getIdByName(activity, "id", "img_twiter")) {
            // This button is guarded but has no action.
            if (ClickGuard.isFastDoubleClick(view.getId())) return;

        } else if (view.getId() == MResource.getIdByName(activity, "id", "img_google")) {
            if (ClickGuard.isFastDoubleClick(view.getId())) return;
            googleLogin();

        } else if (view.getId() == MResource.getIdByName(activity, "id", "forget_password")) {
            if (ClickGuard.isFastDoubleClick(view.getId())) return;

            // Same pattern as register: hide this dialog while the forgot-password view is open
            // and show it again on cancel.
            loginDialog.dismiss();
            new ForgetPasswordView(this.activity, new ForgetPasswordView.ForgetPasswordCallback() {

                @Override
                public void onCancel() {
                    loginDialog.show();
                    mIgnoreBackPress = true;
                    if (FloatLayoutManager.getInstance(activity) != null && PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
                        FloatLayoutManager.getInstance(activity).hideFloat();
                        FloatLayoutManager.getInstance(activity).showDefault();
                    }
                }
            });
        }
    }

    /**
     * 登录操作
     */
    private void doLogin() {
        // Sends mUserName and mPassword, which must already hold the plain password: onClick reads
        // it from the field, and restoreLoginState decrypts the stored value before calling here.
        LoginService.getInstance().login(activity, GAME_ID, CLIENT_SECRET, mUserName, mPassword, new LoginCallback() {
            @Override
            public void onSuccess(String uid) {
                // An account whose name equals the stored tourist name is marked as tourist
                // (istour 1, ischangemima 0), any other as a regular account; with tourname stored
                // as abc and abc typed, istour becomes 1.
                String username = (String) PrefsUtil.get(activity, "tourname", "");
                if (username.equals(mUserName)) {
                    PrefsUtil.put(activity, "istour", "1");
                    PrefsUtil.put(activity, "ischangemima", "0");
                } else {
                    PrefsUtil.put(activity, "istour", "0");
                    PrefsUtil.put(activity, "ischangemima", "1");
                }
                // flag1 follows the remember box. flag2 is set here from mAutoLogin and then
                // written again below from mAutoLoginTicked, and that second write is the value
                // that remains.
                if (mRememberAccount) {
                    PrefsUtil.put(activity, "flag1", true);
                    if (mAutoLogin) {
                        PrefsUtil.put(activity, "flag2", true);
                    } else {
                        PrefsUtil.put(activity, "flag2", false);
                    }
                } else {
                    PrefsUtil.put(activity, "flag1", false);
                    PrefsUtil.put(activity, "flag2", false);
                }
                if (mAutoLoginTicked) {
                    PrefsUtil.put(activity, "flag2", true);
                } else {
                    PrefsUtil.put(activity, "flag2", false);
                }
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                // The stored login type lets restoreLoginState choose this path next time; the
                // account is then saved with the password field's current text.
                PayRecordStore.getInstance().recordLogin(activity, uid, "Zalbezo");
                PrefsUtil.put(activity, "loginType", "Zalbezo");
                saveLoginCredentials(mUserName, mEtPassword.getText().toString(), uid);
                hideProgress();
                // Dismissed before notifying, so the listener runs with the dialog already gone.
                loginDialog.dismiss();
                loginListener.onLoginSuccessful(uid);
            }

            @Override
            public void onError(String errorCode) {
				/*
				 * 错误码： 101--用户名校验失败 103--密码校验失败 102--程序错误 201--用户名错误
				 */
                if (errorCode.equals("101")) {
                    // Codes 203 and any unlisted code share the network_error toast. The dialog
                    // stays open for a retry, and the listener still receives the raw code.
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_verification_failure"),
                            Toast.LENGTH_SHORT).show();
                } else if (errorCode.equals("103")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "password_verification_failure"),
                            Toast.LENGTH_SHORT).show();
                } else if (errorCode.equals("201")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "the_user_name_is_not_registered"),
                            Toast.LENGTH_SHORT).show();
                } else if (errorCode.equals("202")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "password_is_error"), Toast.LENGTH_SHORT).show();
                } else if (errorCode.equals("203")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }
                hideProgress();
                loginListener.onLoginFailed(errorCode);
                LogUtil.d("login error======" + errorCode.toString());
            }
        });
    }

    /**
     * Works in two steps: Google sign-in yields the email and given name, then LoginService
     * exchanges them for a uid. onLoginResult stores the type google with empty credentials before
     * the dialog is dismissed and the listener told.
     */
    private void googleLogin() {
        GoogleManager.getInstance().signIn(activity, new GoogleManager.GoogleLoginCallback() {

            @Override
            public void onSuccess(String email, String given_name) {
                LoginService.getInstance().googleLogin(activity, GAME_ID, email, given_name, new GoogleBindCallback() {

                    @Override
                    public void onSuccess(String uid, String result) {
                        onLoginResult(uid, result, "google");
                        loginDialog.dismiss();
                        loginListener.onLoginSuccessful(uid);
                    }

                    @Override
                    public void onError(String errorCode) {
                        // Any server-side error is passed to the listener as 401, whatever code
                        // arrived, and the dialog is left as it was.
                        loginListener.onLoginFailed("401");
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                // A Google sign-in failure shows the dialog again, which also brings back the form
                // after an automatic Google login.
                loginDialog.show();
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "link_error"), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void requestFacebookProfile() {
        // isfbInfo defaults to true and is set false before the request is made, so the profile is
        // fetched and uploaded at most once while that pref stays stored, even if the request
        // never answers.
        boolean isfbInfoFirstTime = (boolean) PrefsUtil.get(activity, "isfbInfo", true);
        if (isfbInfoFirstTime) {
            PrefsUtil.put(activity, "isfbInfo", false);
            FacebookHelper.getInstance().fetchUserInfo(new FacebookHelper.UserInfoCallback() {

                @Override
                public void onUserInfo(JSONObject user) {
                    LogUtil.d("user========" + user);
                    saveFacebookUser(user);
                }
            });
        }
    }

    /**
     * Result of the last token check in checkFacebookReady.
     */
    boolean hasFacebookToken;

    /**
     * Without a token, no profile is requested and a network_error toast shows; facebookLogin
     * still goes on to call facebookSdkLogin afterwards.
     */
    private void checkFacebookReady() {
        hasFacebookToken = FacebookHelper.getInstance().getAccessToken() != null;
        LogUtil.d("enableButtons" + hasFacebookToken);
        if (hasFacebookToken) {
            requestFacebookProfile();
        } else {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null or empty values become empty strings before LoginService.saveAccount stores them under
     * GAME_ID together with the uid.
     */
    private void saveLoginCredentials(String userName, String password, String uid) {
        String username = ZalbeZoUtil.isNullOrEmpty(userName) ? "" : userName;
        String pwd = ZalbeZoUtil.isNullOrEmpty(password) ? "" : password;
        LoginService.getInstance().saveAccount(activity, GAME_ID, username, pwd, uid);
    }

    /**
     * Only id is copied unconditionally. Each other field is copied only when present, non-empty
     * and not the text null, which org.json's optString returns for a JSON null value; for
     * {"id":"7","email":null} the id becomes 7 and the email stays unset.
     */
    private void saveFacebookUser(JSONObject user) {
        UserInfo userInfo = new UserInfo();
        userInfo.setGameId(GAME_ID);
        userInfo.setClientSecret(CLIENT_SECRET);
        userInfo.setId(String.valueOf(user.optString("id")));
        String email = String.valueOf(user.optString("email"));
        if (!"null".equals(email) && !TextUtils.isEmpty(email)) {
            userInfo.setEmail(email);
        }
        String first_name = String.valueOf(user.optString("first_name"));
        if (!"null".equals(first_name) && !TextUtils.isEmpty(first_name)) {
            userInfo.setFirstName(first_name);
        }
        String gender = String.valueOf(user.optString("gender"));
        if (!"null".equals(gender) && !TextUtils.isEmpty(gender)) {
            userInfo.setGender(gender);
        }
        String last_name = String.valueOf(user.optString("last_name"));
        if (!"null".equals(last_name) && !TextUtils.isEmpty(last_name)) {
            userInfo.setLastName(last_name);
        }
        String link = String.valueOf(user.optString("link"));
        if (!"null".equals(link) && !TextUtils.isEmpty(link)) {
            userInfo.setLink(link);
        }
        String locale = String.valueOf(user.optString("locale"));
        if (!"null".equals(locale) && !TextUtils.isEmpty(locale)) {
            userInfo.setLocale(locale);
        }
        String name = String.valueOf(user.optString("name"));
        if (!"null".equals(name) && !TextUtils.isEmpty(name)) {
            userInfo.setName(name);
        }
        String timezone = String.valueOf(user.optString("timezone"));
        if (!"null".equals(timezone) && !TextUtils.isEmpty(timezone)) {
            userInfo.setTimezone(timezone);
        }
        String verified = String.valueOf(user.optString("verified"));
        if (!"null".equals(verified) && !TextUtils.isEmpty(verified)) {
            userInfo.setVerified(verified);
        }
        String updated_time = String.valueOf(user.optString("updated_time"));
        if (!"null".equals(updated_time) && !TextUtils.isEmpty(updated_time)) {
            userInfo.setUpdatedTime(updated_time);
        }
        LogUtil.d("facebook用户资料： " + userInfo);
        LoginService.getInstance().uploadFacebookUser(activity, userInfo);
    }

    /**
     * A new AesCipher is made per call; any exception is printed and an empty string returned, so
     * a failed encryption stores an empty password.
     */
    private String encrypt(String text) {
        String encryptstr = "";
        try {
            AesCipher aes = new AesCipher();
            encryptstr = aes.encrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptstr;
    }

    /**
     * Like encrypt, a failure yields an empty string, which then fills the password field and is
     * sent by an automatic login.
     */
    private String decrypt(String src) {
        String strdecrypt = "";
        try {
            AesCipher aes = new AesCipher();
            strdecrypt = aes.decrypt(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strdecrypt;
    }

    public void restoreLoginState() {
        // Defaults are flag1 true, flag2 false and flag3 false, so with no saved prefs the
        // remember box is ticked and no automatic login runs.
        mRememberAccount = (boolean) PrefsUtil.get(activity, "flag1", true);
        mAutoLogin = (boolean) PrefsUtil.get(activity, "flag2", false);
        mAutoLoginTicked = (boolean) PrefsUtil.get(activity, "flag3", false);
        mUserName = (String) PrefsUtil.get(activity, "username", "");
        mUserName.trim();
        // The saved username is filled in even when remember is off.
        mEtUserName.setText(mUserName);
        if (mRememberAccount) {
            String mchannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
            if (mchannel.equals("other")) {
                mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click_blue"));
            } else {
                mCbRememberAccount.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click"));
            }
            mUserName = (String) PrefsUtil.get(activity, "username", "");
            mUserName.trim();
            // The stored password is encrypted; only its decrypted text goes into the field, while
            // mPassword keeps the stored form until the auto-login branch decrypts it.
            mPassword = (String) PrefsUtil.get(activity, "password", "");
            mPassword.trim();
            mEtUserName.setText(mUserName);
            mEtPassword.setText(decrypt(mPassword));
            // The auto-login box is ticked from flag3, while whether to log in right now comes
            // from flag2.
            if (mAutoLoginTicked) {
                if (mchannel.equals("other")) {
                    mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click_blue"));
                } else {
                    mCbAutoLogin.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click"));
                }

            }
            // With flag1 and flag2 true and loginType facebook, the form is hidden and
            // facebookLogin starts; only the default account type shows the form again, with the
            // spinner, while doLogin runs.
            if (mAutoLogin) {
                mlayout_login.setVisibility(View.GONE);
                String loginType = (String) PrefsUtil.get(activity, "loginType", "Zalbezo");
                LogUtil.d("loginType" + loginType);
                if (loginType.equals("Zalbezo")) {
                    mlayout_login.setVisibility(View.VISIBLE);
                    showProgress();
                    // doLogin sends mPassword as it is, so the stored encrypted value is decrypted
                    // first.
                    mPassword = decrypt(mPassword);
                    doLogin();
                } else if (loginType.equals("facebook")) {
                    hideProgress();
                    facebookLogin();
                } else if (loginType.equals("google")) {
                    googleLogin();
                }
            } else {
                mlayout_login.setVisibility(View.VISIBLE);
            }
        } else {
            mlayout_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on back key events with repeat count 0. When mIgnoreBackPress is set, the event
     * clears it and shows nothing. Returning false leaves default handling in place, which can't
     * close the dialog because it isn't cancelable.
     */
    DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (!mIgnoreBackPress) {
                    showExitDialog();
                } else {
                    mIgnoreBackPress = false;
                }
            }
            return false;
        }
    };

    /**
     * Exchanges the current Facebook session with LoginService for a uid; success stores the type
     * facebook through onLoginResult, then hides the spinner and dismisses the dialog before
     * notifying the listener.
     */
    public void facebookSdkLogin() {
        LoginService.getInstance().facebookLogin(activity, GAME_ID, CLIENT_SECRET, new FacebookLoginListener() {

            @Override
            public void onSuccess(String uid, String result) {
                onLoginResult(uid, result, "facebook");
                hideProgress();
                loginDialog.dismiss();
                loginListener.onLoginSuccessful(uid);
            }

            @Override
            public void onError(String errorCode) {
                // On error the Facebook session is logged out, so the next attempt runs the
                // Facebook login flow instead of reusing the token; the listener is not called and
                // the dialog stays open.
                hideProgress();
                FacebookHelper.getInstance().logout();
                Toast.makeText(activity, "facebook error 401 ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A cached, unexpired token skips the Facebook UI and goes straight to facebookSdkLogin.
     * Otherwise the Facebook login flow runs first; on its success the one-time profile upload
     * check and the SDK exchange both start, and a cancel does nothing.
     */
    public void facebookLogin() {
        AccessToken accessToken = FacebookHelper.getInstance().getAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            LogUtil.d("logInWithReadPermissions");
            FacebookHelper.getInstance().login(activity, new FacebookHelper.LoginCallback() {

                @Override
                public void onSuccess() {
                    showProgress();
                    checkFacebookReady();
                    facebookSdkLogin();
                }

                @Override
                public void onError(String errorMsg) {
                    Toast.makeText(activity, "facebook error", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            showProgress();
            facebookSdkLogin();
        }
    }


    private enum ShareState {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    private ShareState shareState = ShareState.NONE;

    /**
     * The null checks let a layout without progress_wheel work; the spinner is only shown and
     * hidden.
     */
    private void showProgress() {
        if (mProgressWheel != null){
        	mProgressWheel.setVisibility(View.VISIBLE);
            mProgressWheel.spin();
        }
    }

    private void hideProgress() {
        if (mProgressWheel != null) {
            mProgressWheel.stopSpinning();
            mProgressWheel.setVisibility(View.GONE);
        }
    }

    public void onLoginResult(String uid, String result, String loginName) {
        // Results 0 and 1 both record the login under the given type name; any other value records
        // nothing.
        if ("0".equals(result)) {
            PayRecordStore.getInstance().recordLogin(activity, uid, loginName);
        } else if ("1".equals(result)) {
            PayRecordStore.getInstance().recordLogin(activity, uid, loginName);
        }

        // Then flag2 follows the auto-login box and loginType is stored for restoreLoginState;
        // credentials are saved empty for google and from the form's current text otherwise.
        if (mAutoLoginTicked) {
            PrefsUtil.put(activity, "flag2", true);
        } else {
            PrefsUtil.put(activity, "flag2", false);
        }
        PrefsUtil.put(activity, "loginType", loginName);
        if (loginName.equals("google")) {
            saveLoginCredentials("", "", uid);
        } else {
            saveLoginCredentials(mEtUserName.getText().toString(), mEtPassword.getText().toString(), uid);
        }
    }

    /**
     * Shows the spinner, then registers or logs in the tourist account.
     */
    public void touristLogin() {
        showProgress();
        autoTourLogin();
    }

    public void autoTourLogin() {
        // Pref oneTour, default true, picks between registering a new tourist account named after
        // the device id and logging into the one already stored. The dialog is shown during the
        // request.
        boolean isoneTour = (boolean) PrefsUtil.get(activity, "oneTour", true);
        if (isoneTour) {
            int random1 = (int) ((Math.random() * 9 + 1) * 10000);
            int random2 = (int) ((Math.random() * 9 + 1) * 10000);
            // The device id becomes the tourist name and the shared constant becomes the password.
            final String tourname = getDeviceId();
            final String tourpassword = LoginDialog.AUTO_TOUR_PASSWORD.trim();
            loginDialog.show();
            LoginService.getInstance().register(activity, tourname, tourpassword, "", new RegisterCallback() {

                @Override
                public void onSuccess(String uid) {
                    // Stores the credentials under both the tourist keys and username/password
                    // (encrypted) so restoreLoginState fills them in, turns remember on and
                    // auto-login off, and sets oneTour false so later taps take the login branch.
                    loginDialog.dismiss();
                    PrefsUtil.put(activity, "istour", "1");
                    PrefsUtil.put(activity, "sdkuid", uid);
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                    PrefsUtil.put(activity, "flag1", true);
                    PrefsUtil.put(activity, "flag2", false);
                    PrefsUtil.put(activity, "tourname", tourname);
                    PrefsUtil.put(activity, "tourpassword", tourpassword);
                    PrefsUtil.put(activity, "username", tourname);
                    PrefsUtil.put(activity, "password", encrypt(tourpassword));
                    PayRecordStore.getInstance().recordRegister(activity, uid, "Zalbezo");
                    PrefsUtil.put(activity, "oneTour", false);
                    hideProgress();
                    loginDialog.dismiss();
                    loginListener.onLoginSuccessful(uid);
                }

                @Override
                public void onError(String errorCode) {
                    hideProgress();
                    loginDialog.dismiss();
                    switch (errorCode) {
                        case "101":
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_verification_failure"), Toast.LENGTH_SHORT).show();
                            break;
                        case "103":
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "password_verification_failure"), Toast.LENGTH_SHORT).show();
                            break;
                        case "102":
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "program_error"), Toast.LENGTH_SHORT).show();
                            break;
                        // Code 401 stores the same tourist prefs as a success and then logs in
                        // with the same name and password; the early return skips onLoginFailed
                        // and leaves the result to tourLogin.
                        case "401":
                            PrefsUtil.put(activity, "flag1", true);
                            PrefsUtil.put(activity, "flag2", false);
                            PrefsUtil.put(activity, "oneTour", false);
                            PrefsUtil.put(activity, "tourname", tourname);
                            PrefsUtil.put(activity, "tourpassword", tourpassword);
                            tourLogin(tourname, AUTO_TOUR_PASSWORD.trim());
                            return;
                        default:
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    loginListener.onLoginFailed(errorCode);
                }
            });
        } else {
            // After the first registration the stored tourname is used; the device id is only the
            // fallback when none is stored.
            loginDialog.show();
            tourLogin((String) PrefsUtil.get(activity, "tourname", getDeviceId()), AUTO_TOUR_PASSWORD.trim());
        }
    }

    /**
     * On success the account is marked tourist and its name and encrypted password are saved so
     * the form is prefilled next time. Unlike doLogin, any error dismisses the dialog before the
     * code is reported.
     */
    private void tourLogin(final String username, final String password) {
        LoginService.getInstance().login(activity, GAME_ID, CLIENT_SECRET, username, password, new LoginCallback() {
            @Override
            public void onSuccess(String uid) {
                PrefsUtil.put(activity, "istour", "1");
                PrefsUtil.put(activity, "sdkuid", uid);
                PrefsUtil.put(activity, "Tour_flag", true);
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                PayRecordStore.getInstance().recordLogin(activity, uid, "Zalbezo");
                PrefsUtil.put(activity, "loginType", "Zalbezo");
                PrefsUtil.put(activity, "username", username);
                PrefsUtil.put(activity, "password", encrypt(password));
                hideProgress();
                loginDialog.dismiss();
                loginListener.onLoginSuccessful(uid);
            }

            @Override
            public void onError(String errorCode) {
                hideProgress();
                loginDialog.dismiss();
                if (errorCode.equals("101")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_verification_failure"), Toast.LENGTH_SHORT)
                            .show();
                } else if (errorCode.equals("103")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "password_verification_failure"), Toast.LENGTH_SHORT)
                            .show();
                } else if (errorCode.equals("201")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "the_user_name_is_not_registered"),
                            Toast.LENGTH_SHORT).show();
                } else if (errorCode.equals("202")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "password_is_error"), Toast.LENGTH_SHORT).show();
                } else if (errorCode.equals("203")) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }
                loginListener.onLoginFailed(errorCode);
                LogUtil.d("login error======" + errorCode.toString());
            }
        });
    }

    /**
     * Returns ANDROID_ID. When that is null or empty, it joins two random numbers, each
     * (random*9+1)*10000 truncated to 10000..99999; draws of 0.5 and 0.0 give 55000 and 10000, so
     * 5500010000. That fallback differs on every call, so only the stored tourname keeps a tourist
     * account stable.
     */
    public String getDeviceId() {
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ZalbeZoUtil.isNullOrEmpty(android_id)) {
            android_id = "";
            android_id += (int) ((Math.random() * 9 + 1) * 10000);
            android_id += (int) ((Math.random() * 9 + 1) * 10000);
            return android_id;
        } else {
            return android_id;
        }
    }

    /**
     * Every tourist account uses this same password, trimmed before each use.
     */
    private static final String AUTO_TOUR_PASSWORD = "YOUR_TOURIST_PASSWORD";

    /**
     * The positive button only closes the prompt and leaves the login dialog up; the negative
     * button closes both and kills the app's own process.
     */
    private void showExitDialog() {
        if (mExitDialog != null) {
            mExitDialog.setCancelable(true).
                    setTitle(activity.getString(MResource.getIdByName(activity, "string", "exit_login_tip"))).
                    setMessage(activity.getString(MResource.getIdByName(activity, "string", "exit_login_message"))).
                    setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "exit_login_positive_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mExitDialog.dismiss();
                        }
                    }).
                    setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "exit_login_negative_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mExitDialog.dismiss();
                            loginDialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            mExitDialog.show();
        }
    }
}
