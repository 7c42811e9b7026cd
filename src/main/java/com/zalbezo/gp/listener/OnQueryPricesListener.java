package com.zalbezo.gp.listener;

/**
 * Result of a SKU details query.
 */
public interface OnQueryPricesListener {
    public void querySuccess(java.util.ArrayList<String> responseList);

    /**
     * Spelled as declared; it gives no reason, and implementations must use this exact name.
     */
    public void queryFaile();
}
