/*
 * Both public init variants funnel into one private init that wraps the caller's listener; they
 * differ only in whether a loading dialog is shown. On success the wrapper stores the data and
 * starts the update check before telling the caller, so the caller's onComplete can already read
 * FusionSdkContext.initResult. activate sends with no listener, so its outcome is never reported.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.InitResult;

/**
 * Fusion init (/sdk/app/initialize): keeps the result in FusionSdkContext.initResult and starts the
 * compat-update check; activation (/sdk/app/logo) reports the device once READ_PHONE_STATE is granted.
 */
public class InitialManager {
    private static InitialManager sInstance;

    /** Body of /sdk/app/initialize. */
    private static class InitResponse {
        InitResult data;
    }

    /**
     * The context argument is not used, and the single instance holds no state.
     */
    public static synchronized InitialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitialManager();
        }
        return sInstance;
    }

    private InitialManager() {
    }

    public void init(Activity activity, IResponse<InitResult> listener) {
        init(activity, listener, false);
    }

    public void initWithLoadingUi(Activity activity, IResponse<InitResult> listener) {
        init(activity, listener, true);
    }

    private void init(final Activity activity, final IResponse<InitResult> listener, boolean loading) {
        OkHttpAsyncTask<InitResponse> task = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {
            @Override
            public void onStart() {
                // listener must not be null, because every callback calls it without a check,
                // while OkHttpAsyncTask itself allows a null listener.
                listener.onStart();
            }

            @Override
            public void onComplete(InitResponse t) {
                // If the body has no data object, initResult is set to null and the caller
                // receives null.
                FusionSdkContext.initResult = t.data;
                AppCompatUpdateManager.getInstance().checkUpdate(activity);
                listener.onComplete(t.data);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                listener.onError(e);
            }
        }, InitResponse.class, activity, loading);
        // When the loading dialog is shown, the user cannot dismiss it while init runs.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createInitRequest(activity));
    }

    public void activate(Activity activity) {
        new OkHttpAsyncTask<Object>(null, Object.class, activity).execute(NetMsgHandler.createActivateRequest(activity));
    }
}
