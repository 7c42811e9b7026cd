/*
 * Wraps Google sign-in, Firebase setup and the advertising ID lookup behind one lazily created
 * instance. init starts Firebase and starts a background thread that saves the advertising ID in
 * preferences under "advertId". signIn stores the callback and a sign-in client, then launches the
 * sign-in activity with RC_SIGN_IN. The host activity must pass its result to onActivityResult,
 * which gives the callback the email and given name, or an error. signOut does anything only after
 * signIn has created the client.
 */
package com.zalbezo.gp.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zalbezo.gp.utils.PrefsUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class GoogleManager {
    /**
     * Request code attached to the sign-in launch; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int RC_SIGN_IN = 9001;
    private static GoogleManager instance = null;
    /**
     * Callback from the latest signIn call; each call replaces it, so overlapping sign-ins all
     * report to the most recent caller.
     */
    private GoogleLoginCallback onGooglePLoginLinistener;

    public interface GoogleLoginCallback {
        void onSuccess(String email, String given_name);

        void onError(String errorMsg);
    }

    /**
     * Creates the instance on first use, re-checking inside the class lock so two racing threads
     * don't each construct one.
     */
    public static GoogleManager getInstance() {
        if (instance == null) {
            synchronized (GoogleManager.class) {
                if (instance == null) {
                    instance = new GoogleManager();
                }

            }
        }
        return instance;
    }
    /**
     * Firebase is initialized here because getFcmToken relies on the default FirebaseApp. The
     * advertising ID is stored later, since the lookup runs on its own thread after init returns.
     */
    public void init(Context context) {
        FirebaseApp.initializeApp(context);
        getAdvertId(context);
    }

    /**
     * getAdvertisingIdInfo blocks and may not run on the main thread, so it runs on a new thread.
     * Any failure is only printed, which leaves the stored "advertId" value unchanged.
     */
    public void getAdvertId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (idInfo != null) {
                    try {
                        String advertId = idInfo.getId();
                       // Appending "" turns a null id into the text "null" rather than storing
                       // null.
                       PrefsUtil.put(context.getApplicationContext(),"advertId",advertId+"");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }
        }).start();
    }

    /**
     * Without an earlier signIn the client is null and nothing happens. The sign-out outcome is
     * ignored.
     */
    public void signOut() {
        if(mGoogleSignInClient!=null){
            mGoogleSignInClient.signOut().addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
        }
    }

    /**
     * Created by signIn and read by signOut; it stays null until the first sign-in.
     */
    GoogleSignInClient mGoogleSignInClient;
    public void signIn(Activity activity, GoogleLoginCallback onGooglePLoginLinistener) {
        this.onGooglePLoginLinistener=onGooglePLoginLinistener;
        // Starts from the games sign-in defaults and also asks for id, email and profile, so the
        // returned account can carry the email and given name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId().requestEmail().requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity,gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through the activity's onActivityResult, which has to forward it
        // to this class's onActivityResult.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * This must be forwarded from the host activity's onActivityResult. Any other request code is
     * ignored; a result that cannot be read reaches the listener as a failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A cancelled or failed sign-in takes this branch and reaches the callback with
                // the same fixed message as an exception.
                if (result.isSuccess()) {
                    // 已经登录
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if(onGooglePLoginLinistener!=null){
                        onGooglePLoginLinistener.onSuccess(acct.getEmail(),acct.getGivenName());
                    }
                } else {
                    if(onGooglePLoginLinistener!=null){
                        onGooglePLoginLinistener.onError("google faile");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(onGooglePLoginLinistener!=null){
                onGooglePLoginLinistener.onError("google faile");
            }
        }
    }

    /**
     * Returns the current Firebase instance-ID token; it is null while no token has been generated
     * yet.
     */
    public String getFcmToken() {
       return FirebaseInstanceId.getInstance().getToken() ;
    }
}
