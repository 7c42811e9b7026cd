/*
 * Holds the account, union uid and login token of the logged-in user with getters only;
 * LoginDialog stores it in ValroVanContext.currentUser and passes the three values to
 * onLoginSuccess.
 */
package com.valrovan.official.vo;

/**
 * The user of a login (/v4/user/login's data).
 */
public class UserBean {
    private String account;
    private String union_uid;
    private String login_token;

    public String getAccount() {
        return account;
    }

    public String getUnion_uid() {
        return union_uid;
    }

    public String getLogin_token() {
        return login_token;
    }
}
