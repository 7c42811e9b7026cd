package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * Callback of an HTTP task (OkHttpAsyncTask): all three run on the main thread.
 */
public interface IResponse<T> {
    void onStart();

    void onComplete(T t);

    /**
     * Carries the code and message that the callers here pass on to their listeners.
     */
    void onError(ValroVanFusionException e);
}
