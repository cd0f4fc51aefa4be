/*
 * Base class that keeps one detector in a public, reassignable field.
 */
package app.face;

public abstract class DetectorHolder<D extends Detector> {

    public D detector;

    public DetectorHolder(D detector){
        this.detector = detector;
    }
}
