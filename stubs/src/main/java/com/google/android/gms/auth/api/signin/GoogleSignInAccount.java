package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' signed-in account (not the real library). Each value is null unless
 * the sign-in options requested it (requestEmail, requestProfile).
 */
public class GoogleSignInAccount {
    private final String email;
    private final String givenName;

    GoogleSignInAccount(String email, String givenName) {
        this.email = email;
        this.givenName = givenName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }
}
