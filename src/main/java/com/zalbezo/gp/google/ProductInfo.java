/*
 * Wraps one purchase record. It keeps the raw JSON string and signature exactly as received,
 * because verification covers those exact bytes, and parses the JSON once in the constructor,
 * which throws JSONException for malformed input. The getters read the parsed object with
 * optString, so a missing field comes back as an empty string instead of an error.
 */
package com.zalbezo.gp.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its INAPP_PURCHASE_DATA JSON and signature.
 */
public class ProductInfo {
    private final String group;
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    ProductInfo(String group, String originalJson, String signature) throws JSONException {
        this.group = group;
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
    }

    /**
     * Returns the same value as getSku.
     */
    public String getId() {
        return getSku();
    }

    public String getGroup() {
        return group;
    }

    public String getSku() {
        return json.optString("productId");
    }

    // null when the purchase carries no developer payload
    public String getPayload() {
        return json.optString("developerPayload", null);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getReceiptToken() {
        return json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "ProductInfo(" + group + "): " + originalJson;
    }
}
