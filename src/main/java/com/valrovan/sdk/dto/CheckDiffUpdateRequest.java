/*
 * Carries the version code for the diff-update check, sent as a String.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/check/diff.
 */
public class CheckDiffUpdateRequest extends BaseRequest {
    private String version_code;

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }
}
