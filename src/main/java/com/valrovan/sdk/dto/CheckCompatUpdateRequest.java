/*
 * Carries the version report for the compat-update check. BaseRequest.toParams sends each non-null
 * field under its exact name, taking this class's fields before BaseRequest's appsecret, time and
 * access_token. Fields that are never set stay null and are left out of the request.
 */
package com.valrovan.sdk.dto;

/**
 * /sdk/check/compatupdate: the versions of each part of the game package, its patch, md5 and network.
 */
public class CheckCompatUpdateRequest extends BaseRequest {
    /**
     * Field names are the form keys sent to the server, so renaming a field changes the request.
     */
    private String game_version;
    private String fusion_version;
    private String official_version;
    private String push_version;
    private String channel_version;
    private String patch_version;
    private String package_time;
    private String patch_time;
    /**
     * Sent as given; no hashing happens here.
     */
    private String md5;
    private String network;
    private String version;

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public void setFusion_version(String fusion_version) {
        this.fusion_version = fusion_version;
    }

    public void setOfficial_version(String official_version) {
        this.official_version = official_version;
    }

    public void setPush_version(String push_version) {
        this.push_version = push_version;
    }

    public void setChannel_version(String channel_version) {
        this.channel_version = channel_version;
    }

    public void setPatch_version(String patch_version) {
        this.patch_version = patch_version;
    }

    public void setPackage_time(String package_time) {
        this.package_time = package_time;
    }

    public void setPatch_time(String patch_time) {
        this.patch_time = patch_time;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
