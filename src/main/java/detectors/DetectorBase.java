package detectors;

/**
 * Common base of the bitmap (landmark) detector modules.
 */
public abstract class DetectorBase {
}
