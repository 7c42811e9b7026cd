package com.valrovan.sdk.dto;

/**
 * Answer of /sdk/user/redirect: the page to open.
 */
public class RediretUrlResponse {
    /**
     * Null when the answer has no "data" member, so check it before reading url.
     */
    public Data data;

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
