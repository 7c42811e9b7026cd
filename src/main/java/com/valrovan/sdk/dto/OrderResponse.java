package com.valrovan.sdk.dto;

import com.google.gson.ln.JsonObject;

/**
 * Answer of /sdk/pay/request: the order as JSON (check_pay, order_id, order_name, gold, ...).
 */
public class OrderResponse {
    /**
     * Kept as a raw JsonObject, so callers read members by name and must check for absence.
     */
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
