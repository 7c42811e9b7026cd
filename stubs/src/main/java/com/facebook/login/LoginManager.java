package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's login manager (not the real SDK). logInWithReadPermissions opens
 * nothing; it records a pending login, which is answered when the host forwards
 * onActivityResult({@link StandInFacebook#LOGIN_REQUEST_CODE}, RESULT_OK, ..) to the CallbackManager
 * the callback was registered on: with the account set by {@link StandInFacebook#setAccount} the
 * login succeeds and that account's token (valid 60 days) becomes current; otherwise it is cancelled.
 */
public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private boolean pending;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The activity and permissions are ignored here; the real SDK starts its login activity asking
     * for these permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        synchronized (this) {
            pending = true;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(StandInFacebook.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return finishLogin(resultCode, callback);
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        synchronized (this) {
            if (!pending) {
                return false;
            }
            pending = false;
        }
        String userId = StandInFacebook.getAccountId();
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult());
        return true;
    }
}
