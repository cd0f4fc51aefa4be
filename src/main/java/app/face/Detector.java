/*
 * Shared lifecycle for detectors: a readiness check and a close call.
 */
package app.face;

public interface Detector {

    boolean isReady();

    void close();

}
