package p;

/**
 * An error reported in a response body; code is the 1-based code of ResultCodes.
 */
public final class ResponseError extends Exception {
    /**
     * Read this field rather than parsing the message.
     */
    public final int code;

    public ResponseError(int code) {
        super("Response error code " + code);
        this.code = code;
    }
}
