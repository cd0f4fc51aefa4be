package org.reactnative.camera.g;

import com.facebook.react.bridge.WritableArray;

/**
 * j receives blocks only when recognition returned a list. h follows every completed task.
 */
public interface j_2 {
    void j(WritableArray blocks);
    void h();
}
