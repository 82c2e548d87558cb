/*
 * Turns a response into the value of its location header, so callers learn where a redirect
 * points, falling back to the body text when that header is absent.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import requests.GsonRequest;

public class RedirectLocationRequest extends GsonRequest<String> {

    public RedirectLocationRequest(int method, String redirectURI, Response.Listener<String> result, Response.ErrorListener onError) {
        super(method, redirectURI, String.class, result, onError);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // A missing header makes new String(null) throw a NullPointerException, and the catch
            // then decodes the body with the default charset.
            data = new String(response.headers.get("location"));
        } catch (Exception e) {
            data = new String(response.data);
        }
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
