/*
 * Carries one online-time upload: version, role, server, seconds online and upload type.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/user/online.
 */
public class UploadOnlineRequest extends BaseRequest {
    private String ver;
    private String roleid;
    private String server_id;
    /**
     * OnlineTimeManager hands the seconds over as a long and the type as an int, but here both are
     * held as Strings.
     */
    private String seconds;
    private String type;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setType(String type) {
        this.type = type;
    }
}
