// Stand-in for the product's web server that publishes the latest-version JSON the About screen's
// update check reads (chome/latest_chome.json, chome/latest_dtv.json, pro/latest_pro.json; not
// available here). A small HTTP server on this machine (com.sun.net.httpserver) serving, for GET
// <path>, the JSON set for that path, else 404. The app finds it through R.string.update_server_url.
// Run alone: java -cp <classes> updateserver.UpdateServer [port] [path json]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

public class UpdateServer extends LocalServer {
    private final Map<String, String> files = new HashMap<>();

    /** Serves on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized UpdateServer start(int port) throws IOException {
        HttpServer server = listen(port);
        server.createContext("/", this::serve);
        server.start();
        return this;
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
        sendJson(ex, 200, body);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer();
        if (args.length > 2) s.put(args[1], args[2]);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18772);
        System.out.println("update server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
