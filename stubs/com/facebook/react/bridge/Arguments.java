// Stand-in for React Native's bridge (com.facebook.react.bridge.Arguments), a host the SDK does not ship.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}
