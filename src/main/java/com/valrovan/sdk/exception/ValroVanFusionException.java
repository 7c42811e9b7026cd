package com.valrovan.sdk.exception;

/**
 * SDK error with a numeric code. The callers' detail (where it happened) is read by nothing, so not kept.
 */
public class ValroVanFusionException extends Exception {
    /**
     * Negative codes come from the SDK itself. Any other code is the server's "code".
     */
    private final int errorCode;

    public ValroVanFusionException(int errorCode, String message, String detail, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
