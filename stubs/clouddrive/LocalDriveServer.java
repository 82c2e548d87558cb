/*
 * Stand-in for the cloud drive the app stores recordings in (the Google Drive v3 REST service
 * that com.miladex.storage.CloudApi speaks to), which cannot be had here. It is a small HTTP
 * server on this machine keeping files and folders in memory, with the calls CloudApi makes:
 *   GET    /drive/v3/files?q='<id>' in parents...&pageSize=&pageToken=   list
 *   POST   /drive/v3/files                        create a folder (JSON name, mimeType, parents)
 *   GET    /drive/v3/files/<id>[?alt=media]       metadata, or the content (Range: bytes=a-b)
 *   PATCH  /drive/v3/files/<id>                   rename (JSON name)
 *   DELETE /drive/v3/files/<id>                   delete (a folder with what it holds)
 *   POST   /upload/drive/v3/files?uploadType=resumable   start an upload -> Location: session
 *   PUT    <session>                              a chunk (Content-Range: bytes a-b/total);
 *                                                 308 + Range until the last, then the file
 *   PATCH  /upload/drive/v3/files/<id>?uploadType=media  replace the content
 * PATCH may come as POST with "X-HTTP-Method-Override: PATCH". Every call needs
 * "Authorization: Bearer <token>" (any non-empty token, or the one given), else 401.
 * The app reaches it through the setting CloudSync.PREF_CLOUD_DRIVE_URL = getUrl().
 * Run alone: java -cp <classes>:<gson> clouddrive.LocalDriveServer [port]
 */
package clouddrive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

/**
 * Unlike Drive, where "root" names the user's top folder, ROOT_ID here is only a parent value and
 * no node carries that id, so a GET, PATCH or DELETE of /drive/v3/files/root answers 404.
 */
public class LocalDriveServer extends LocalServer {
    public static final String FOLDER_MIMETYPE = "application/vnd.google-apps.folder";
    public static final String ROOT_ID = "root";

    /** A file or folder of the drive. */
    public static class Node {
        public String id;
        public String name;
        public String mimeType;
        public String parent;
        public byte[] content = new byte[0];

        public boolean isFolder() {
            return FOLDER_MIMETYPE.equals(mimeType);
        }
    }

    private static class Upload {
        String name;
        String mimeType;
        String parent;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private static final Pattern PARENT_QUERY = Pattern.compile("'([^']*)'\\s+in\\s+parents");
    private static final Pattern NAME_QUERY = Pattern.compile("name\\s*=\\s*'([^']*)'");

    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private final String token;
    private int requestCount;

    /** token: the only token accepted; null accepts any non-empty one. */
    public LocalDriveServer(String token) {
        this.token = token;
    }

    public LocalDriveServer() {
        this(null);
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public LocalDriveServer start(int port) throws IOException {
        HttpServer server = listen(port);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    // ---- direct access, for filling the drive and looking into it ----

    public synchronized Node addFolder(String parentId, String name) {
        return add(parentId, name, FOLDER_MIMETYPE, new byte[0]);
    }

    public synchronized Node addFile(String parentId, String name, String mimeType, byte[] content) {
        return add(parentId, name, mimeType, content);
    }

    /** The first node of that name in the folder, or null. */
    public synchronized Node find(String parentId, String name) {
        for (Node node : nodes.values()) {
            if (parentId.equals(node.parent) && name.equals(node.name)) {
                return node;
            }
        }
        return null;
    }

    /** The node at a path of names from the root ("TrackView/Recordings/Door"), or null. */
    public synchronized Node findPath(String path) {
        String parent = ROOT_ID;
        Node node = null;
        for (String name : path.split("/")) {
            node = find(parent, name);
            if (node == null) {
                return null;
            }
            parent = node.id;
        }
        return node;
    }

    public synchronized List<Node> children(String parentId) {
        List<Node> list = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (parentId.equals(node.parent)) {
                list.add(node);
            }
        }
        return list;
    }

    public synchronized Node get(String id) {
        return nodes.get(id);
    }

    private Node add(String parentId, String name, String mimeType, byte[] content) {
        Node node = new Node();
        node.id = UUID.randomUUID().toString().replace("-", "");
        node.name = name;
        node.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        node.parent = parentId == null || parentId.isEmpty() ? ROOT_ID : parentId;
        node.content = content == null ? new byte[0] : content;
        nodes.put(node.id, node);
        return node;
    }

    private void remove(String id) {
        for (Node child : children(id)) {
            remove(child.id);
        }
        nodes.remove(id);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                requestCount++;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String given = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            // Drive checks the OAuth token with Google; here, when no token was given, any
            // non-empty bearer value passes except the text "null".
            if (given.isEmpty() || "null".equals(given) || (token != null && !token.equals(given))) {
                sendJson(ex, 401, error(401, "Invalid Credentials"));
                return;
            }
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase();
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());

            if (path.equals("/drive/v3/files")) {
                if ("GET".equals(method)) {
                    list(ex, query);
                } else if ("POST".equals(method)) {
                    create(ex, body);
                } else {
                    sendJson(ex, 405, error(405, "Method not allowed"));
                }
            } else if (path.startsWith("/drive/v3/files/")) {
                String id = path.substring("/drive/v3/files/".length());
                Node node = get(id);
                if (node == null) {
                    sendJson(ex, 404, error(404, "File not found: " + id));
                } else if ("GET".equals(method)) {
                    if ("media".equals(query.get("alt"))) {
                        media(ex, node);
                    } else {
                        // Drive sends only its default fields unless the fields parameter asks for
                        // more; this stub ignores fields and always sends what toJson builds, size
                        // and parents included.
                        sendJson(ex, 200, toJson(node));
                    }
                } else if ("PATCH".equals(method)) {
                    update(ex, node, body);
                } else if ("DELETE".equals(method)) {
                    synchronized (this) {
                        remove(id);
                    }
                    ex.sendResponseHeaders(204, -1);
                } else {
                    sendJson(ex, 405, error(405, "Method not allowed"));
                }
            } else if (path.equals("/upload/drive/v3/files")) {
                if ("POST".equals(method) && "resumable".equals(query.get("uploadType"))) {
                    startUpload(ex, body);
                } else if ("PUT".equals(method) && query.containsKey("upload_id")) {
                    chunk(ex, query.get("upload_id"), body);
                } else {
                    sendJson(ex, 400, error(400, "Unsupported upload"));
                }
            } else if (path.startsWith("/upload/drive/v3/files/") && "PATCH".equals(method)) {
                Node node = get(path.substring("/upload/drive/v3/files/".length()));
                if (node == null) {
                    sendJson(ex, 404, error(404, "File not found"));
                } else {
                    synchronized (this) {
                        node.content = body;
                    }
                    sendJson(ex, 200, toJson(node));
                }
            } else {
                sendJson(ex, 404, error(404, "Not found"));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        // Of Drive's query language only the first "'<id>' in parents" and "name = '<text>'" terms
        // are read, and any other condition or and/or/not logic is ignored, so a list can return
        // more than Drive would.
        String q = query.get("q") == null ? "" : query.get("q");
        Matcher parentMatch = PARENT_QUERY.matcher(q);
        Matcher nameMatch = NAME_QUERY.matcher(q);
        String parent = parentMatch.find() ? parentMatch.group(1) : null;
        String name = nameMatch.find() ? nameMatch.group(1) : null;
        List<Node> found = new ArrayList<>();
        synchronized (this) {
            for (Node node : nodes.values()) {
                if ((parent == null || parent.equals(node.parent)) && (name == null || name.equals(node.name))) {
                    found.add(node);
                }
            }
        }
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        // The page token is a plain list index rather than Drive's opaque token, so it points at a
        // shifted page once nodes are added or removed. pageSize has no upper cap, while Drive
        // caps it at 1000.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(found.size(), start + Math.max(1, pageSize));
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (end < found.size()) {
            result.addProperty("nextPageToken", Integer.toString(end));
        }
        JsonArray files = new JsonArray();
        for (Node node : found.subList(Math.min(start, found.size()), end)) {
            files.add(toJson(node));
        }
        result.add("files", files);
        sendJson(ex, 200, result);
    }

    private void create(HttpExchange ex, byte[] body) throws IOException {
        JsonObject meta = parse(body);
        Node node;
        synchronized (this) {
            node = add(firstParent(meta), string(meta, "name"), string(meta, "mimeType"), new byte[0]);
        }
        sendJson(ex, 200, toJson(node));
    }

    private void update(HttpExchange ex, Node node, byte[] body) throws IOException {
        JsonObject meta = parse(body);
        synchronized (this) {
            if (meta.has("name")) {
                // Only name is applied; other metadata and the addParents/removeParents parameters
                // that Drive's PATCH takes are ignored here.
                node.name = string(meta, "name");
            }
        }
        sendJson(ex, 200, toJson(node));
    }

    private void media(HttpExchange ex, Node node) throws IOException {
        byte[] content = node.content;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        int from = 0;
        int to = content.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            // A suffix range such as "bytes=-500" is valid in HTTP and Drive serves it, but here
            // it leaves parts[0] empty, so parseInt throws and the request ends in a 500.
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        byte[] slice = Arrays.copyOfRange(content, from, to + 1);
        ex.getResponseHeaders().set("Content-Type", node.mimeType);
        send(ex, status, slice);
    }

    private void startUpload(HttpExchange ex, byte[] body) throws IOException {
        JsonObject meta = parse(body);
        Upload upload = new Upload();
        upload.name = string(meta, "name");
        upload.parent = firstParent(meta);
        upload.mimeType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            uploads.put(id, upload);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + getPort();
        }
        ex.getResponseHeaders().set("Location",
                "http://" + host + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
        send(ex, 200, new byte[0]);
    }

    private void chunk(HttpExchange ex, String uploadId, byte[] body) throws IOException {
        Upload upload;
        synchronized (this) {
            upload = uploads.get(uploadId);
        }
        if (upload == null) {
            sendJson(ex, 404, error(404, "No upload session"));
            return;
        }
        String contentRange = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        synchronized (upload) {
            if (contentRange != null && contentRange.startsWith("bytes ")) {
                String spec = contentRange.substring(6);
                String[] rangeAndTotal = spec.split("/", 2);
                long start = Long.parseLong(rangeAndTotal[0].split("-")[0].trim());
                if (start != upload.data.size()) {
                    ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
                    send(ex, 308, new byte[0]);
                    return;
                }
                if (rangeAndTotal.length > 1 && !"*".equals(rangeAndTotal[1].trim())) {
                    total = Long.parseLong(rangeAndTotal[1].trim());
                }
            }
            // Drive requires every chunk but the last to be a multiple of 256 KiB; this stub takes
            // chunks of any size.
            upload.data.write(body, 0, body.length);
            if (total >= 0 && upload.data.size() < total) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
                send(ex, 308, new byte[0]);
                return;
            }
        }
        Node node;
        synchronized (this) {
            uploads.remove(uploadId);
            node = add(upload.parent, upload.name, upload.mimeType, upload.data.toByteArray());
        }
        sendJson(ex, 200, toJson(node));
    }

    // ---- helpers ----

    private JsonObject toJson(Node node) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", node.id);
        json.addProperty("name", node.name);
        json.addProperty("mimeType", node.mimeType);
        if (!node.isFolder()) {
            json.addProperty("size", Long.toString(node.content.length));
        }
        JsonArray parents = new JsonArray();
        parents.add(node.parent);
        json.add("parents", parents);
        return json;
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", inner);
        return json;
    }

    private static JsonObject parse(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String firstParent(JsonObject meta) {
        if (meta.has("parents") && meta.get("parents").isJsonArray() && meta.getAsJsonArray("parents").size() > 0) {
            return meta.getAsJsonArray("parents").get(0).getAsString();
        }
        return ROOT_ID;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        sendJson(ex, status, gson.toJson(json));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        LocalDriveServer drive = new LocalDriveServer().start(port);
        System.out.println("Local drive at " + drive.getUrl() + " (set PREF_CLOUD_DRIVE_URL to it)");
    }
}
