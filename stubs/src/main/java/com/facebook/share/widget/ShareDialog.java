package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog (not the real SDK). show opens nothing; it records
 * the content as pending, and the share is answered when the host forwards
 * onActivityResult({@link StandInFacebook#SHARE_REQUEST_CODE}, RESULT_OK, ..) to the CallbackManager
 * the callback was registered on: success if
 * {@link StandInFacebook#setShareCompletes} is true, cancelled otherwise. It can show every content
 * type the stand-in has.
 */
public class ShareDialog {
    private ShareContent pending;

    public ShareDialog(Activity activity) {
    }

    /**
     * Always true here; the real SDK answers false for a type that neither the Facebook app nor
     * its web dialog can show.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(StandInFacebook.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        synchronized (ShareDialog.this) {
                            if (pending == null) {
                                return false;
                            }
                            pending = null;
                        }
                        if (resultCode == Activity.RESULT_OK && StandInFacebook.sharesComplete()) {
                            callback.onSuccess(new Sharer.Result());
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        StandInFacebook.recordShared(content);
        synchronized (this) {
            pending = content;
        }
    }
}
