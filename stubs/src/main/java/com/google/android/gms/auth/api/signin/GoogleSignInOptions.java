package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in options (not the real library): which account values the
 * sign-in returns. As in the real library, DEFAULT_SIGN_IN asks for the id and profile, and
 * DEFAULT_GAMES_SIGN_IN for neither.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().build();

    final boolean id;
    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(Builder builder) {
        id = builder.id;
        email = builder.email;
        profile = builder.profile;
    }

    public static final class Builder {
        private boolean id;
        private boolean email;
        private boolean profile;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            email = options.email;
            profile = options.profile;
        }

        public Builder requestId() {
            id = true;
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
