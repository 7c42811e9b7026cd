package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Replacement for okhttputils' callback (that library is not served). The result reaches
 * onResponse as an Object, the form the calling code overrides.
 */
public abstract class Callback {

    /** Runs off the main thread; the value returned goes to onResponse. */
    public abstract Object parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(Object response, int id);
}
