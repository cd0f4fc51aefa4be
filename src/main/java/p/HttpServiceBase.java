/*
 * Posts a byte body to a URL and returns the raw body together with an ApiFailure, leaving
 * subclasses to judge the JSON reply. sendRequest checks the INTERNET permission, lets the
 * optional configurer adjust the connection, sends the body and passes the status and body to
 * parseResponse. parseResponse returns null on success; otherwise the failure code marks the stage
 * that failed: 3 for no body, 4 for a status other than 200 or 400, 1 for unparsable JSON and 2
 * for an error from parseError. Subclasses implement checkFailure and parseError.
 */
package p;

import android.Manifest;

import java.net.HttpURLConnection;
import java.util.Map;

import com.github.kevinsawicki.http.HttpRequest;
import com.ralnevio.common.log.Logger;
import com.ralnevio.common.utils.AppUtils;
import com.ralnevio.facesdk.connection.RequestConfigurer;

import org.json.JSONObject;

public abstract class HttpServiceBase<E extends Exception> extends ErrorParser<E> {

    public final String baseUrl;
    public final boolean useStillImage;
    public RequestConfigurer connectionConfigurer;

    public HttpServiceBase(String url, boolean useStillImage, RequestConfigurer connectionConfigurer) {
        this.baseUrl = url;
        this.useStillImage = useStillImage;
        this.connectionConfigurer = connectionConfigurer;
    }

    public abstract ApiFailure checkFailure(JSONObject response);

    public ApiFailure parseResponse(int code, String responseBody) {
        if (responseBody == null) {
            return new ApiFailure(3);
        }
        // A 400 reply is parsed as JSON just like a 200; for example, status 500 with body "x"
        // gives code 4 with the message "x".
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_BAD_REQUEST) {
            return new ApiFailure(4, responseBody);
        }

        JSONObject json;
        try {
            json = new JSONObject(responseBody);
        } catch (Exception ex) {
            Logger.error(ex);
            return new ApiFailure(1, ex.getMessage());
        }

        // checkFailure is checked before parseError, so its failure takes precedence.
        ApiFailure failure = checkFailure(json);
        if (failure != null) {
            return failure;
        }

        E error = parseError(json);
        if (error != null) {
            // The subclass error is wrapped with code 2 and its message, and the error itself is
            // kept in cause.
            ApiFailure apiFailure = new ApiFailure(2, error.getMessage());
            apiFailure.cause = error;
            return apiFailure;
        }

        return null;
    }

    public HttpResponse sendRequest(String url, Map<String, String> headers, byte[] body) {
        ApiFailure failure;
        // result stays null when sending throws, so the HttpResponse then has a null body and a
        // code 5 failure.
        String result = null;

        if (AppUtils.hasPermission(AppUtils.getApplicationContext(), Manifest.permission.INTERNET)) {
            try {
                HttpRequest request = HttpRequest.post(url);
                Logger.debug("networkInterceptorListener is null: " + (connectionConfigurer == null));
                if (connectionConfigurer != null) {
                    connectionConfigurer.configure(request.getConnection());
                }

                if (headers != null && !headers.isEmpty()) {
                    request.headers(headers);
                }

                result = request.send(body).body();

                Logger.debug("Response from URL: " + url + " is " + result);

                // The status is read after the body has been taken, and only then is the
                // connection closed.
                int code = request.code();
                request.disconnect();

                failure = parseResponse(code, result);
            } catch (HttpRequest.HttpRequestException ex) {
                Logger.debug("Http error from URL: " + url + " is " + ex.getMessage());
                failure = new ApiFailure(5, ex.getMessage());
            }
        } else {
            // Without the permission nothing is sent, and the response has a null body and code 6.
            failure = new ApiFailure(6, "Permission denied (missing INTERNET permission?)");
        }

        return new HttpResponse(result, failure);
    }
}
