package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * Replacement for okhttputils' GET request builder (that library is not served).
 */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        // The id is always 0; okhttputils sets it through id().
        return new RequestCall(url, 0);
    }
}
