package com.google.firebase.iid;

import com.google.android.gms.StandInGoogle;

/**
 * Stand-in for Firebase's instance id (not the real library): the push token is the one set with
 * {@link StandInGoogle#setPushToken}, null if none.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return StandInGoogle.getPushToken();
    }
}
