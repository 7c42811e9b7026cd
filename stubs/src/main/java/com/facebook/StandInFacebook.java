package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (not the real SDK): the one place where a test or run sets what the
 * stand-in answers. Login and the Graph "/me" request complete only with the account set here, and
 * are cancelled (login) or answered with no user (/me) otherwise. A share completes
 * only after {@code setShareCompletes(true)}, and is cancelled otherwise.
 * <p>
 * Like the real SDK, the login and share dialogs answer through the host's onActivityResult: after
 * {@code LoginManager.logInWithReadPermissions} or {@code ShareDialog.show}, the result is delivered
 * when the host forwards {@code onActivityResult(LOGIN_REQUEST_CODE | SHARE_REQUEST_CODE,
 * Activity.RESULT_OK, null)} to the {@code CallbackManager} the callback was
 * registered on. A result code other than RESULT_OK cancels. App events are kept by
 * {@code AppEventsLogger.getLoggedEvents()}.
 */
public final class StandInFacebook {
    /** The request codes the real SDK uses for its login and share activities. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;

    private static String accountId;
    private static JSONObject accountProfile;
    private static boolean shareCompletes;
    private static Object lastShared;

    private StandInFacebook() {
    }

    /**
     * Sets the account that the next login signs in as; {@code profile} holds the Graph user fields
     * (name, email, ...) that "/me" may answer. Null clears it, so logins are cancelled.
     */
    public static synchronized void setAccount(String userId, JSONObject profile) {
        accountId = userId;
        accountProfile = profile;
    }

    /** Whether a share completes (true) or is cancelled (false, the default). */
    public static synchronized void setShareCompletes(boolean completes) {
        shareCompletes = completes;
    }

    /** The content of the last share that was shown or posted, or null. */
    public static synchronized Object getLastShared() {
        return lastShared;
    }

    /** Clears the account, the share setting, the last shared content, the current token and app events. */
    public static synchronized void reset() {
        accountId = null;
        accountProfile = null;
        shareCompletes = false;
        lastShared = null;
        AccessToken.setCurrentAccessToken(null);
        com.facebook.appevents.AppEventsLogger.clearLoggedEvents();
    }

    public static synchronized String getAccountId() {
        return accountId;
    }

    public static synchronized JSONObject getAccountProfile() {
        return accountProfile;
    }

    public static synchronized boolean sharesComplete() {
        return shareCompletes;
    }

    public static synchronized void recordShared(Object content) {
        lastShared = content;
    }
}
