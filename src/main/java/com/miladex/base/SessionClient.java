package com.miladex.base;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.cybrook.trackview.R;

/**
 * The session's link to the account server: one JSON object posted to {@code <server>/<path>},
 * one JSON object back. The server is the configured one (R.string.session_server_url), or the
 * local server the login form names ("host:port") when local servers are switched on.
 * Blocking: call it off the main thread.
 */
public class SessionClient {

    static final int TIMEOUT_MS = 15000;

    /** The server's base URL, ending in "/". */
    public static String getServerUrl() {
        String local = VieApplication.localServer;
        if (AppPrefs.isLocalServerEnabled() && local != null && !local.isEmpty())
            return "http://" + local + "/";
        String url = TrackViewApp.getStringRes(R.string.session_server_url);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getServerHost() {
        Uri uri = Uri.parse(getServerUrl());
        return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    }

    /**
     * Posts the request and returns the server's JSON answer, whatever its HTTP status.
     *
     * @throws IOException when the server cannot be reached or its answer is not JSON
     */
    public static JSONObject post(String path, JSONObject request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("HTTP " + code + ": not JSON");
            }
        } finally {
            conn.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) > 0)
                buf.write(b, 0, n);
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
