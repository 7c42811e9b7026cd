package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.StandInGoogle;

/**
 * Stand-in for Play services' sign-in API (not the real library): reads the sign-in screen's result
 * Intent (see {@link StandInGoogle}); a missing Intent or status reads as cancelled.
 */
public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        int status = data == null ? StandInGoogle.STATUS_CANCELLED
                : data.getIntExtra(StandInGoogle.EXTRA_STATUS, StandInGoogle.STATUS_CANCELLED);
        Bundle account = data == null ? null : data.getBundleExtra(StandInGoogle.EXTRA_ACCOUNT);
        if (status != StandInGoogle.STATUS_SUCCESS || account == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(account.getString("email"), account.getString("givenName")));
    }
}
