// Stand-in for React Native's bridge array (com.facebook.react.bridge.ReadableArray): a plain list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
    final List<Object> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }
}
