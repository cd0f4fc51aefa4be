/*
 * A base type that turns a parsed JSON response into a typed error.
 */
package p;

import org.json.JSONObject;

public abstract class ErrorParser<E extends Exception> {

    public abstract E parseError(JSONObject response);
}
