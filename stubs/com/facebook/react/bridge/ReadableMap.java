// Stand-in for React Native's bridge map (com.facebook.react.bridge.ReadableMap): a plain map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableMap {
    final Map<String, Object> values = new HashMap<>();

    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    public double getDouble(String name) {
        return (Double) values.get(name);
    }

    public String getString(String name) {
        return (String) values.get(name);
    }
}
