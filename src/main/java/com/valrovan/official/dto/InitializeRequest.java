package com.valrovan.official.dto;

/**
 * The device and app sent at init (/v4/app/initialize).
 */
public class InitializeRequest extends BaseRequest {
    private String appid;
    private String device;
    private String imei;
    private String imsi;
    private String mac;
    private String model;
    private String network;
    private String screen;
    private String sdkver;
    private String ver;
    private String serial;
    private String sysname;
    private String udid;
    private String idfa;
    private String idfv;
    private String uuid;
    private String version;
    private String packagever;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setDevice(String device) {
        this.device = device;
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

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackagever(String packagever) {
        this.packagever = packagever;
    }
}
