/*
 * Holds the parsed answer of the compat-update check. The flags and the update type are kept as
 * the strings the server sends, so callers compare them as text, not as numbers.
 */
package com.valrovan.sdk.dto;

/**
 * Answer of /sdk/check/compatupdate: the update offered ("0" none, "1" patch, "2" diff, "3" full,
 * "4" browser), whether it is forced or needs confirming, and the package to download.
 */
public class CheckCompatUpdateResponse {
    /**
     * When parsed with gson, this stays null if the body has no "data" key, so check it before
     * reading.
     */
    public Data data;

    public static class Data {
        private String is_force;
        private String update_type;
        private String md5;
        private String url;
        /**
         * This is the only non-string field; gson leaves it at 0 when the key is absent.
         */
        private long length;
        private String title;
        private String remark;
        private String full_url;
        private String full_md5;
        private String is_confirm;

        public String getIs_force() {
            return is_force;
        }

        /**
         * This is the only setter in Data, so is_force is the one field that code can change after
         * parsing.
         */
        public void setIs_force(String is_force) {
            this.is_force = is_force;
        }

        public String getUpdate_type() {
            return update_type;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        public long getLength() {
            return length;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getFull_url() {
            return full_url;
        }

        public String getFull_md5() {
            return full_md5;
        }

        public String getIs_confirm() {
            return is_confirm;
        }
    }
}
