package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google Play services and Firebase (not the real libraries): the one place where a
 * test or run sets what they answer. Sign-in completes only with the account set here; no
 * advertising id and no push token exist unless set here.
 * <p>
 * Sign-in: the caller starts {@code client.getSignInIntent()} with startActivityForResult(.., 9001);
 * nothing real opens. The result the sign-in screen would return is {@link #signInResultCode()} and
 * {@link #signInResult()}, built for the last sign-in Intent: RESULT_OK and the account (with the
 * e-mail only if requestEmail, the given name only if requestProfile) when an account is set,
 * RESULT_CANCELED and a cancelled status otherwise. A test hands them to the SDK's
 * onActivityResult(9001, ..), which reads them with Auth.GoogleSignInApi.getSignInResultFromIntent.
 */
public final class StandInGoogle {
    /** Extras of the sign-in Intent (what the options requested) and of its result. */
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_REQUEST_PROFILE = "requestProfile";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** Status codes of the result: success, and GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCELLED = 12501;

    private static String accountId;
    private static String accountEmail;
    private static String accountGivenName;
    private static String advertisingId;
    private static String pushToken;
    private static Intent lastSignInIntent;

    private StandInGoogle() {
    }

    /** The account the next sign-in returns; a null id clears it, so sign-in is cancelled. */
    public static synchronized void setAccount(String id, String email, String givenName) {
        accountId = id;
        accountEmail = email;
        accountGivenName = givenName;
    }

    /** The advertising id AdvertisingIdClient answers; null = Play services not available. */
    public static synchronized void setAdvertisingId(String id) {
        advertisingId = id;
    }

    /** The token FirebaseInstanceId.getToken() answers; null = none issued. */
    public static synchronized void setPushToken(String token) {
        pushToken = token;
    }

    public static synchronized void reset() {
        accountId = null;
        accountEmail = null;
        accountGivenName = null;
        advertisingId = null;
        pushToken = null;
        lastSignInIntent = null;
    }

    /** The result code the sign-in screen returns for the last sign-in Intent. */
    public static synchronized int signInResultCode() {
        return accountId != null && lastSignInIntent != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The data Intent the sign-in screen returns for the last sign-in Intent, or null if none was made. */
    public static synchronized Intent signInResult() {
        if (lastSignInIntent == null) {
            return null;
        }
        Intent result = new Intent();
        if (accountId == null) {
            result.putExtra(EXTRA_STATUS, STATUS_CANCELLED);
            return result;
        }
        Bundle account = new Bundle();
        // The account carries what the sign-in options asked for.
        if (lastSignInIntent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            account.putString("email", accountEmail);
        }
        if (lastSignInIntent.getBooleanExtra(EXTRA_REQUEST_PROFILE, false)) {
            account.putString("givenName", accountGivenName);
        }
        result.putExtra(EXTRA_STATUS, STATUS_SUCCESS);
        result.putExtra(EXTRA_ACCOUNT, account);
        return result;
    }

    public static synchronized String getAdvertisingId() {
        return advertisingId;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    public static synchronized void recordSignInIntent(Intent intent) {
        lastSignInIntent = intent;
    }
}
