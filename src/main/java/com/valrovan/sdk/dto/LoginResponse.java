package com.valrovan.sdk.dto;

/**
 * Answer of /sdk/user/login: the fusion account, union uid and login token.
 */
public class LoginResponse {
    /**
     * Null when the body lacks "data". Each string inside is null when the server omits it.
     */
    public Data data;

    public static class Data {
        private String union_uid;
        private String account;
        private String login_token;

        public String getUnion_uid() {
            return union_uid;
        }

        public String getAccount() {
            return account;
        }

        public String getLogin_token() {
            return login_token;
        }
    }
}
