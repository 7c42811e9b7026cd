/*
 * Carries the url for the redirect call; it is null until set.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/user/redirect.
 */
public class RediretUrlRequest extends BaseRequest {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
