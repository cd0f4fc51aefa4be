// Stand-in for React Native's bridge array (com.facebook.react.bridge.WritableArray): a plain list.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {
    public void pushMap(ReadableMap value) {
        values.add(value);
    }
}
