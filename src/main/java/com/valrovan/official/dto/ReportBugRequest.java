package com.valrovan.official.dto;

/**
 * An error report (/V4/report/bug).
 */
public class ReportBugRequest extends BaseRequest {
    /**
     * Each field goes out under its own name through BaseRequest.toParams, so renaming one renames
     * it in the request. Fields left null are not sent.
     */
    private String accident_time;
    private String device;
    private String content;
    private String network;
    private String sdkver;

    public void setAccident_time(String accident_time) {
        this.accident_time = accident_time;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }
}
