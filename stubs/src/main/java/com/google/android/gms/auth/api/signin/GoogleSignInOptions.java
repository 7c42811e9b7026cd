package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in options (not the real library): which account values the
 * sign-in returns. As in the real library, DEFAULT_GAMES_SIGN_IN asks for neither e-mail nor
 * profile. The stand-in's account has no id, so requestId changes nothing.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().build();

    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(Builder builder) {
        email = builder.email;
        profile = builder.profile;
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
