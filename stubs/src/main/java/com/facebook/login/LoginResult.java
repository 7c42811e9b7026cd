package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login result (not the real SDK). The caller reads nothing from
 * it; the signed-in token is AccessToken.getCurrentAccessToken().
 */
public class LoginResult {
    LoginResult() {
    }
}
