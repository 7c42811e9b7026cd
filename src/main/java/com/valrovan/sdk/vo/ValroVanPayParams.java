/*
 * Holds the parameters of one payment request as strings, plus an optional JSON config block. The
 * constructor fills the order and role fields from a JSON object. loadGameRoleBean then adds
 * server, role and balance details from a GameRoleBean. Callers read the values through getters,
 * and toString dumps both groups for logging.
 */
package com.valrovan.sdk.vo;

import com.google.gson.ln.JsonObject;

public class ValroVanPayParams {
    /**
     * These seven fields come from the "cp_"-prefixed keys of the JSON passed to the constructor;
     * roleName and roleLevel drop the prefix in their field names.
     */
    private String cpOrderId;
    private String cpGoodName;
    private String cpAmount;
    private String roleName;
    private String roleLevel;
    private String cpIsFixed;
    private String cpExt;

    /**
     * Set from the JSON at construction alongside the fields above, all as strings, including
     * numeric-looking values such as gold and ratio.
     */
    private String orderId;
    private String orderName;
    private String payNotice;
    private String gold;
    private String notifyUrl;
    private String ext;
    private String ratio;
    private String unit;
    private String serverNo;
    /**
     * Null when the JSON has no usable object under "config"; callers must check before use.
     */
    private JsonObject config;

    /**
     * These six stay null until loadGameRoleBean runs; each later call overwrites all six.
     */
    private String cpServerNo;
    private String cpServerName;
    private String roleId;
    private String roleVip;
    private String roleParty;
    private String balance;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpGoodName() {
        return cpGoodName;
    }

    public String getCpAmount() {
        return cpAmount;
    }

    public String getCpServerNo() {
        return cpServerNo;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Returns roleLevel, which parse reads from the "cp_rolelevel" key.
     */
    public String getCpRoleLevel() {
        return roleLevel;
    }

    public String getCpIsFixed() {
        return cpIsFixed;
    }

    public String getCpExt() {
        return cpExt;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getPayNotice() {
        return payNotice;
    }

    public String getGold() {
        return gold;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExt() {
        return ext;
    }

    public JsonObject getConfig() {
        return config;
    }

    public String getRatio() {
        return ratio;
    }

    public String getUnit() {
        return unit;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getRoleParty() {
        return roleParty;
    }

    public String getCpServerName() {
        return cpServerName;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * serverNo comes from the payment JSON key "cp_serverNo", while getCpServerNo returns the
     * value copied from GameRoleBean; the two are separate fields and are never compared here.
     */
    public String getServerNo() {
        return serverNo;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * Parsing happens eagerly, so an incomplete payParams makes construction itself fail rather
     * than leaving fields unset.
     */
    public ValroVanPayParams(JsonObject payParams) {
        parse(payParams);
    }

    /**
     * Copies values straight from the bean's getters with no null checks, so a null grb fails
     * here.
     */
    public void loadGameRoleBean(GameRoleBean grb) {
        this.cpServerNo = grb.getServer_id();
        this.cpServerName = grb.getServer_name();
        this.roleId = grb.getRoleid();
        this.roleVip = grb.getVip();
        this.roleParty = grb.getPartyname();
        this.balance = grb.getBalance();
    }

    /**
     * Each key is read with no presence or type check, so parse relies on every listed key being
     * there as a string-convertible value; only config is guarded.
     */
    private void parse(JsonObject payParams) {
        this.cpOrderId = payParams.get("cp_orderId").getAsString();
        this.cpGoodName = payParams.get("cp_goodName").getAsString();
        this.cpAmount = payParams.get("cp_amount").getAsString();
        this.roleName = payParams.get("cp_roleName").getAsString();
        this.roleLevel = payParams.get("cp_rolelevel").getAsString();
        this.cpIsFixed = payParams.get("cp_isFixed").getAsString();
        this.cpExt = payParams.get("cp_extension").getAsString();

        this.orderId = payParams.get("order_id").getAsString();
        this.orderName = payParams.get("order_name").getAsString();
        this.payNotice = payParams.get("pay_notice").getAsString();
        this.gold = payParams.get("gold").getAsString();
        this.notifyUrl = payParams.get("notify_url").getAsString();
        this.ext = payParams.get("ext").getAsString();
        this.ratio = payParams.get("ratio").getAsString();
        this.unit = payParams.get("unit").getAsString();
        this.serverNo = payParams.get("cp_serverNo").getAsString();
        // Any exception while reading config, whether it is absent or not an object, is swallowed
        // and config is left null, so the other fields parsed above are kept.
        try {
            this.config = payParams.get("config").getAsJsonObject();
        } catch (Exception e) {
            this.config = null;
        }
    }

    /**
     * Role fields not yet loaded print as "null" through string concatenation; the "------" line
     * separates the parsed payment data from the GameRoleBean data.
     */
    @Override
    public String toString() {
        return "------------ValroVanPayParams------------\n"
                + "cpOrderId:" + cpOrderId + "\n"
                + "cpGoodName:" + cpGoodName + "\n"
                + "cpAmount:" + cpAmount + "\n"
                + "roleName:" + roleName + "\n"
                + "roleLevel:" + roleLevel + "\n"
                + "cpIsFixed:" + cpIsFixed + "\n"
                + "cpExt:" + cpExt + "\n"
                + "orderId:" + orderId + "\n"
                + "orderName:" + orderName + "\n"
                + "payNotice:" + payNotice + "\n"
                + "gold:" + gold + "\n"
                + "notifyUrl:" + notifyUrl + "\n"
                + "ext:" + ext + "\n"
                + "ratio:" + ratio + "\n"
                + "unit:" + unit + "\n"
                + "serverNo:" + serverNo + "\n"
                + "config:" + config + "\n"
                + "------\n"
                + "cpServerNo:" + cpServerNo + "\n"
                + "cpServerName:" + cpServerName + "\n"
                + "roleId:" + roleId + "\n"
                + "roleVip:" + roleVip + "\n"
                + "roleParty:" + roleParty + "\n"
                + "balance:" + balance + "\n";
    }
}
