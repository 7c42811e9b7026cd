package com.zalbezo.gp.google;

/**
 * A product's details record (DETAILS_LIST entry), kept in ProductRegistry under its product id.
 */
public class KeyedHandler {
    private final String key;

    KeyedHandler(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
