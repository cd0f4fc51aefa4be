/*
 * Pairs the raw body of one request with its failure, if any.
 */
package p;

public final class HttpResponse {

    public String body;
    public ApiFailure error;

    public HttpResponse(String body, ApiFailure error) {
        this.body = body;
        this.error = error;
    }
}
