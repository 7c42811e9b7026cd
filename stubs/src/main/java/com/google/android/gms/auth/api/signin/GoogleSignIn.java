package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/**
 * Stand-in for Play services' GoogleSignIn entry point (not the real library).
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
