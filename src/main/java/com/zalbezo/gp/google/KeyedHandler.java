package com.zalbezo.gp.google;

/**
 * What ProductRegistry.addHandler keeps under its key; nothing in the SDK adds one.
 */
public class KeyedHandler {
    private final String key;

    /**
     * Package-private, so only code in com.zalbezo.gp.google can create one.
     */
    KeyedHandler(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
