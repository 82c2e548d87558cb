/*
 * Adds a JSON text body to GsonRequest, overriding only the body and its content type; response
 * parsing and delivery stay with the parent.
 */
package requests;

import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A GsonRequest that sends a JSON text as its body (UTF-8, content type application/json).
 */
public class GsonBodyRequest<T> extends GsonRequest<T> {
    private final String jsonBody;

    public GsonBodyRequest(int method, String url, String jsonBody, Class<T> clazz,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
        this.jsonBody = jsonBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no body; the text is encoded as UTF-8 to match the charset declared
        // above.
        return jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8);
    }
}
