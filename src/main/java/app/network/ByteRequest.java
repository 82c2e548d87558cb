/*
 * Defines a Volley request that hands the raw response body as bytes to a listener and sends the
 * given map as form parameters.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;

    public ByteRequest(int method, String url,
                       Response.Listener<byte[]> listener, Response.ErrorListener errorListener,
                       HashMap<String, String> params) {
        super(method, url, errorListener);
        // Turns off Volley's response cache for this request, although parseNetworkResponse still
        // builds cache entry data.
        setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // response.data is passed on without any charset decoding, so binary bodies arrive
        // unchanged.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
