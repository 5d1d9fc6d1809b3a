/*
 * Two final strings, set once in the constructor and read directly as fields.
 */
package com.ralrizo.babydaybook.utils;

/**
 * A stored key with the text shown for it.
 */
public class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
