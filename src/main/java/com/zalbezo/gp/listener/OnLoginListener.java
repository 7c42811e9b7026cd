package com.zalbezo.gp.listener;

/**
 * Login result handed to the game.
 */
public interface OnLoginListener {
    public void onLoginSuccessful(String account);

    /**
     * The failure arrives only as an error string.
     */
    public void onLoginFailed(String error);
}
