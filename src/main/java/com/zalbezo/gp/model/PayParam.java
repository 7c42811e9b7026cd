package com.zalbezo.gp.model;

/**
 * Payment parameters the game hands to EyouSDK.eyouPay.
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String ctext;

    /**
     * False when a field the payment needs is missing; ctext may be empty.
     */
    public boolean checkParam() {
        // The first null or empty field returns false. ctext is left out, so it may be null or
        // empty.
        String[] required = {serverId, roleid, sdkuid, product, amount, googleSku, cpOrderId};
        for (String s : required) {
            if (s == null || s.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
