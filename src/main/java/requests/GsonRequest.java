package requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * A Volley request whose response body is read with Gson into the given class. A String class
 * gets the body text as it is (an empty body gives ""), so requests answered with no JSON, such
 * as a delete, still succeed. Subclasses override getHeaders/getBody to add headers or a body.
 */
public class GsonRequest<T> extends Request<T> {
    protected static final Gson gson = new Gson();

    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String text = response.data == null ? "" : new String(response.data, Charset.forName(charset));
            T result;
            if (clazz == null || clazz == String.class) {
                result = (T) text;
            } else {
                result = gson.fromJson(text, clazz);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
