package com.zhy.http.okhttp.callback;

import android.graphics.BitmapFactory;

import okhttp3.Response;

/**
 * Replacement for okhttputils' bitmap callback (that library is not served): decodes the response
 * body with BitmapFactory and passes the Bitmap (null if the body is no image) to onResponse.
 */
public abstract class BitmapCallback extends Callback {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
