package com.valrovan.official.dto;

/**
 * An order (/V4/order/webpay, /V4/order/sdkpay).
 */
public class OrderRequest extends BaseRequest {
    private String amount;
    private String cp_order_id;
    private String extension;
    private String order_name;
    private String paytype;
    private String rolename;
    private String level;
    private String server_no;
    private String type;
    private String roleid;
    private String token;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setServer_no(String server_no) {
        this.server_no = server_no;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
