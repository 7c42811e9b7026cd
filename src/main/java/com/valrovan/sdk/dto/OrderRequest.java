/*
 * Carries one payment order: amounts, order id and name, role, server, level and extras. Every
 * value is a String and stays null unless set.
 */
package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/pay/request.
 */
public class OrderRequest extends BaseRequest {
    /**
     * amount and total_fee are separate strings. Nothing here checks that they agree, so the
     * caller must keep them consistent.
     */
    private String amount;
    private String ext;
    private String is_lnpay;
    private String level;
    private String order_id;
    private String order_name;
    private String role;
    private String server;
    private String total_fee;
    private String ver;
    /**
     * Separate from role; setting one does not fill the other.
     */
    private String roleid;
    private String channel_adver;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIs_lnpay(String is_lnpay) {
        this.is_lnpay = is_lnpay;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setChannel_adver(String channel_adver) {
        this.channel_adver = channel_adver;
    }
}
