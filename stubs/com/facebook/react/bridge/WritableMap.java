// Stand-in for React Native's bridge map (com.facebook.react.bridge.WritableMap): a plain map.
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
    public void putMap(String name, ReadableMap value) {
        values.put(name, value);
    }

    public void putArray(String name, ReadableArray value) {
        values.put(name, value);
    }

    public void putDouble(String name, double value) {
        values.put(name, value);
    }

    public void putString(String name, String value) {
        values.put(name, value);
    }

    // Copies the other map's entries over this one's (nested maps and arrays are shared).
    public void merge(ReadableMap other) {
        values.putAll(other.values);
    }
}
