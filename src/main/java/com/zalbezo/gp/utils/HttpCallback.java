package com.zalbezo.gp.utils;

import okhttp3.Call;

/**
 * Result of an HttpUtil request, delivered on the main thread.
 */
public interface HttpCallback {
    void onSuccess(String body, int requestId);

    /**
     * e is okhttp's IOException, or "HTTP <code>" for a response outside 2xx.
     */
    void onFailure(Call call, Exception e, int requestId);
}
