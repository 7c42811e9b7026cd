package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's game request dialog (not the real SDK). show opens nothing; it
 * records the request as pending, and it is answered when the host forwards
 * onActivityResult({@link StandInFacebook#GAME_REQUEST_CODE}, RESULT_OK, ..) to the CallbackManager
 * the callback was registered on: success with a new request id if
 * {@link StandInFacebook#setShareCompletes} is true, cancelled otherwise.
 */
public class GameRequestDialog {
    private GameRequestContent pending;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(StandInFacebook.GAME_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        synchronized (GameRequestDialog.this) {
                            if (pending == null) {
                                return false;
                            }
                            pending = null;
                        }
                        if (resultCode == Activity.RESULT_OK && StandInFacebook.sharesComplete()) {
                            callback.onSuccess(new Result(UUID.randomUUID().toString()));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(GameRequestContent content) {
        StandInFacebook.recordShared(content);
        synchronized (this) {
            pending = content;
        }
    }

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
