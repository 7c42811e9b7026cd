/*
 * Pairs an in-app billing response code with readable text; only code 0 counts as success.
 */
package com.zalbezo.gp.google;

public class IabResult {
    int mResponse;
    String mMessage;
    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message is replaced by IabHelper's description of the code. Otherwise
        // that description is appended after the message in parentheses.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponse() {
        return mResponse;
    }
    public String getMessage() {
        return mMessage;
    }
    public boolean isSuccess() {
        return mResponse == 0;
    }
    public boolean isFailure() {
        return !isSuccess();
    }
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
