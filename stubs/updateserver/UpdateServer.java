// Stand-in for the product's web server that publishes the latest-version JSON the About screen's
// update check reads (chome/latest_chome.json, chome/latest_dtv.json, pro/latest_pro.json; not
// available here). A small HTTP server on this machine (com.sun.net.httpserver) serving, for GET
// <path>, the JSON set for that path, else 404. The app finds it through R.string.update_server_url.
// Run alone: java -cp <classes> updateserver.UpdateServer [port] [path json]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {
    private final Map<String, String> files = new HashMap<>();
    private HttpServer server;

    /** Serves on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized UpdateServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // Not under the lock: stop waits for the dispatcher, which may be waiting for it in a handler.
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null)
            running.stop(0);
    }

    /** Publishes a JSON document at a path ("/chome/latest_chome.json"). */
    public synchronized void put(String path, String json) {
        files.put(path, json);
    }

    private void serve(HttpExchange ex) throws IOException {
        String body;
        synchronized (this) {
            body = "GET".equals(ex.getRequestMethod()) ? files.get(ex.getRequestURI().getPath()) : null;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer();
        if (args.length > 2) s.put(args[1], args[2]);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18772);
        System.out.println("update server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
