/*
 * Carries the app id, device identifiers, hardware and system details, and version strings for
 * initialization and activation. Every field is a String set through its own setter, and it stays
 * null until set.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/app/initialize and /sdk/app/logo (activate).
 */
public class InitRequest extends BaseRequest {
    private String appid;
    private String device;
    /**
     * idfa and idfv sit beside the identifiers imei, imsi, serial and mac. Any of them that a
     * caller does not set is left null.
     */
    private String idfa;
    private String idfv;
    private String imei;
    private String imsi;
    private String mac;
    private String model;
    private String network;
    /**
     * A free-form string; this class puts no format on it.
     */
    private String other;
    private String screen;
    /**
     * sdkver, version, ver, adver and channel_version are five separate strings. Each has its own
     * setter, and none of them is derived from another here.
     */
    private String sdkver;
    private String serial;
    private String sysname;
    private String systeminfo;
    /**
     * udid and uuid are distinct fields; setting one leaves the other untouched.
     */
    private String udid;
    private String uuid;
    private String version;
    private String ver;
    private String adver;
    private String channel_version;
    private String package_name;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public void setSysteminfo(String systeminfo) {
        this.systeminfo = systeminfo;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setAdver(String adver) {
        this.adver = adver;
    }

    public void setChannel_version(String channel_version) {
        this.channel_version = channel_version;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
