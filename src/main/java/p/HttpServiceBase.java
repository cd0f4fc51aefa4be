package p;

import java.util.Map;

import org.json.JSONObject;

public abstract class HttpServiceBase<E extends Exception> extends ErrorParser<E> {

    public final String url;
    public final boolean useSsl;
    public com.ralnevio.facesdk.s.a networkListener;

    public HttpServiceBase(String url, boolean useSsl, com.ralnevio.facesdk.s.a networkListener) {
        this.url = url;
        this.useSsl = useSsl;
        this.networkListener = networkListener;
    }

    public abstract ApiFailure parseBody(JSONObject response);

    /**
     * Returns null on success. Otherwise it returns a failure code: 3 for no body, 4 for a status
     * other than 200 or 400, 1 for unparsable JSON, and 2 for an error found by parseError. A 400
     * body is still parsed for its error details.
     */
    public ApiFailure parseResponse(int code, String responseBody) {
        if (responseBody == null) {
            return new ApiFailure(3);
        }
        if (code != 200 && code != 400) {
            return new ApiFailure(4, responseBody);
        }

        JSONObject json;
        try {
            json = new JSONObject(responseBody);
        } catch (Exception ex) {
            com.ralnevio.common.i.f_2.a(ex);
            return new ApiFailure(1, ex.getMessage());
        }

        // parseBody is checked before parseError, so its failure takes precedence.
        ApiFailure failure = parseBody(json);
        if (failure != null) {
            return failure;
        }

        E error = parseError(json);
        if (error != null) {
            ApiFailure apiFailure = new ApiFailure(2, error.getMessage());
            apiFailure.cause = error;
            return apiFailure;
        }

        return null;
    }

    public HttpResponse sendRequest(String url, Map<String, String> headers, byte[] body) {
        ApiFailure failure;
        String result = null;

        // Without the INTERNET permission no request is made, and the response has a null body
        // with failure code 6.
        if (com.ralnevio.common.i.e_2.a(com.ralnevio.common.i.a.a(), "android.permission.INTERNET")) {
            try {
                com.ralnevio.common.http.a request = com.ralnevio.common.http.a.B(url);
                com.ralnevio.common.i.f_2.b("networkInterceptorListener is null: " + (networkListener == null));
                if (networkListener != null) {
                    networkListener.a(request.p());
                }

                if (headers != null && !headers.isEmpty()) {
                    request.v(headers);
                }

                // The raw body is kept in the HttpResponse even when parseResponse reports a
                // failure.
                result = request.G(body).E(request);

                com.ralnevio.common.i.f_2.b("Response from URL: " + url + " is " + result);

                int code = request.i();
                request.o();

                failure = parseResponse(code, result);
            } catch (com.ralnevio.common.http.a.d_2 ex) {
                // Transport errors become failure code 5.
                com.ralnevio.common.i.f_2.b("Http error from URL: " + url + " is " + ex.getMessage());
                failure = new ApiFailure(5, ex.getMessage());
            }
        } else {
            failure = new ApiFailure(6, "Permission denied (missing INTERNET permission?)");
        }

        return new HttpResponse(result, failure);
    }
}
