package org.reactnative.camera.g;

import com.facebook.react.bridge.WritableArray;

/**
 * onTextRecognized receives blocks only when recognition returned a list. onTaskCompleted follows
 * every completed task.
 */
public interface TextRecognizerListener {
    /**
     * blocks may be empty when no text was found.
     */
    void onTextRecognized(WritableArray blocks);
    /**
     * This is called last, after onTextRecognized when that runs.
     */
    void onTaskCompleted();
}
