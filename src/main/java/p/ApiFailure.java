/*
 * An exception that carries a numeric failure code, an optional message and an optional wrapped
 * exception in cause.
 */
package p;

public final class ApiFailure extends Exception {
    public int code;
    public Exception cause;

    public ApiFailure(int code) {
        this.code = code;
    }

    public ApiFailure(int code, String message) {
        super(message);
        this.code = code;
    }
}
