package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' signed-in account (not the real library). Each value is null unless
 * the sign-in options requested it (requestId, requestEmail, requestProfile).
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String givenName;

    GoogleSignInAccount(String id, String email, String givenName) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }
}
