/*
 * Keeps products in a map keyed by their id and handlers keyed by their own key. Adding an entry
 * under a key that is already present replaces the earlier entry.
 */
package com.zalbezo.gp.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductRegistry {
    Map<String, KeyedHandler> keyedHandlers = new HashMap<>();
    Map<String, ProductInfo> productsById = new HashMap<>();

    ProductRegistry() {
    }

    public ProductInfo getProduct(String id) {
        return productsById.get(id);
    }

    /**
     * Scans every stored product and collects the ids whose group equals the argument. The result
     * is empty when none match, and its order follows the map's iteration.
     */
    List<String> getIdsByGroup(String group) {
        List<String> ids = new ArrayList<>();
        for (ProductInfo productInfo : productsById.values()) {
            if (productInfo.getGroup().equals(group)) {
                ids.add(productInfo.getId());
            }
        }
        return ids;
    }

    void addHandler(KeyedHandler handler) {
        keyedHandlers.put(handler.getKey(), handler);
    }

    void addProduct(ProductInfo product) {
        productsById.put(product.getId(), product);
    }
}
