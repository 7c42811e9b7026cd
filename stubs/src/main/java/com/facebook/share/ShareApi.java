package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's direct Graph share (not the real SDK). It answers on the main
 * thread: success only when a user is logged in and
 * {@link StandInFacebook#setShareCompletes} is true, cancelled otherwise.
 */
public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        StandInFacebook.recordShared(shareContent);
        final boolean posted = StandInFacebook.sharesComplete() && AccessToken.getCurrentAccessToken() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (posted) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
