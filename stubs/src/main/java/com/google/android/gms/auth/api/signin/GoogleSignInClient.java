package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.StandInGoogle;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play services' sign-in client (not the real library). The sign-in Intent opens
 * nothing; it names what the options asked for, and {@link StandInGoogle#signInResult()} gives the
 * result the sign-in screen would return for it.
 */
public class GoogleSignInClient {
    /** The action of the stand-in's sign-in Intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN)
                .putExtra(StandInGoogle.EXTRA_REQUEST_EMAIL, options.email)
                .putExtra(StandInGoogle.EXTRA_REQUEST_PROFILE, options.profile);
        StandInGoogle.recordSignInIntent(intent);
        return intent;
    }

    /** There is no signed-in state kept between sign-ins, so signing out only completes. */
    public Task<Void> signOut() {
        return new Task<>();
    }
}
