package com.valrovan.sdk.exception;

/**
 * SDK error with a numeric code; detail says where it happened.
 */
public class ValroVanFusionException extends Exception {
    private final int errorCode;
    private final String detail;

    public ValroVanFusionException(int errorCode, String message, String detail, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDetail() {
        return detail;
    }
}
