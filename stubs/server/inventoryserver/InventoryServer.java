// Stand-in for the inventory server's serverApi.php, written for this project's runs and tests.
package inventoryserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Answers the app's Message requests over HTTPS: one JSON object with "password", optional
 * "passwordAdmin" and a "sql" array of commands in, one JSON object with "exception" and
 * "results" (one entry per command, in order) out. All data is kept in memory.
 */
public class InventoryServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<Integer> KNOWN_IDS = List.of(10, 20, 40, 110, 120, 130, 210, 220, 221, 230, 310, 320, 410, 420);
    private static final List<Integer> ADMIN_IDS = List.of(110, 120, 130);

    private final int port;
    private final String password;
    private final String adminPassword;
    private final String keyStorePath;
    private final char[] keyStorePassword;

    private SSLServerSocket serverSocket;
    private Thread thread;
    private volatile boolean running;

    // Rows are kept in the shape the app reads back, keyed and ordered by their ids.
    private final TreeMap<Long, JsonObject> attributes = new TreeMap<>();
    private final TreeMap<Long, JsonObject> baseData = new TreeMap<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<JsonObject> itemUpdates = new ArrayList<>(); // item update id n is at index n-1
    private final List<JsonObject> attributeUpdates = new ArrayList<>();

    public InventoryServer(int port, String password, String adminPassword, String keyStorePath, char[] keyStorePassword) {
        this.port = port;
        this.password = password;
        this.adminPassword = adminPassword;
        this.keyStorePath = keyStorePath;
        this.keyStorePassword = keyStorePassword;
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(new File(keyStorePath), keyStorePassword);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, keyStorePassword);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        running = true;
        thread = new Thread(this::acceptLoop, "InventoryServer-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close(); // ends the accept loop
            if (thread != null) thread.join(5000);
        } catch (IOException | InterruptedException e) {
            System.err.println("InventoryServer: " + e);
        }
    }

    private void acceptLoop() {
        while (running) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException | RuntimeException e) { // a broken request must not end the loop
                if (running) System.err.println("InventoryServer: " + e);
            }
        }
    }

    /** Reads one HTTP request (request line, headers, body) and writes one reply. */
    private void serve(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null) return;
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        String[] parts = requestLine.split(" ");
        String path = parts.length > 1 ? parts[1].split("\\?")[0] : "";
        OutputStream out = socket.getOutputStream();
        if (!path.equals("serverApi.php") && !path.equals("/serverApi.php")) {
            respond(out, "404 Not Found", "text/plain", "not found\n");
        } else if (!parts[0].equals("POST")) {
            respond(out, "405 Method Not Allowed", "text/plain", "POST only\n");
        } else {
            respond(out, "200 OK", "application/json", handle(new String(readBody(in, headers), StandardCharsets.UTF_8)));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) { }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private static void respond(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** Answers one request body. Refusals and failures come back as "exception": true. */
    synchronized String handle(String body) {
        JsonObject reply = new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("the request is not one JSON object");
            JsonObject request = parsed.getAsJsonObject();
            if (password == null || !password.equals(str(request, "password"))) throw new IllegalArgumentException("wrong password");
            boolean admin = adminPassword != null && !adminPassword.isEmpty() && adminPassword.equals(str(request, "passwordAdmin"));
            if (!request.has("sql") || !request.get("sql").isJsonArray()) throw new IllegalArgumentException("no \"sql\" array");
            JsonArray commands = request.getAsJsonArray("sql");
            // Ids and rights of every command are checked before any runs, so a refused request changes nothing.
            for (JsonElement command : commands) {
                if (!command.isJsonObject() || !command.getAsJsonObject().has("id")) throw new IllegalArgumentException("not a command: " + command);
                int id = (int) num(command.getAsJsonObject(), "id");
                if (!KNOWN_IDS.contains(id)) throw new IllegalArgumentException("unknown command id " + id);
                if (ADMIN_IDS.contains(id) && !admin) throw new IllegalArgumentException("command " + id + " needs the admin password");
            }
            JsonArray results = new JsonArray();
            for (JsonElement command : commands) results.add(run(command.getAsJsonObject(), admin));
            reply.addProperty("exception", false);
            reply.add("results", results);
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("exception", true);
            reply.addProperty("errorMessage", e instanceof JsonParseException ? "the request is not JSON"
                    : e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return ascii(GSON.toJson(reply));
    }

    private JsonElement run(JsonObject c, boolean admin) {
        JsonArray rows = new JsonArray();
        switch ((int) num(c, "id")) {
            case 10: // handshake: reaching this means the password was right
                return GSON.toJsonTree(true);
            case 20: // admin handshake
                return GSON.toJsonTree(admin);
            case 40: // server time in epoch milliseconds, read like CheckServerClock reads the local time
                return GSON.toJsonTree(new Date().getTime());
            case 110: { // upload attribute, replaces one with the same id
                long id = idOrNext(num(c, "attributeId"), attributes);
                JsonObject a = new JsonObject();
                a.addProperty("attributeId", id);
                a.addProperty("attributeName", str(c, "attributeName"));
                a.addProperty("rank", num(c, "rank"));
                a.addProperty("scannable", flag(c, "scannable"));
                a.addProperty("alwaysShow", flag(c, "alwaysShow"));
                a.addProperty("editable", flag(c, "editable"));
                attributes.put(id, a);
                return GSON.toJsonTree(id);
            }
            case 120: { // upload base data, replaces one with the same dataId
                long id = idOrNext(num(c, "dataId"), baseData);
                JsonObject row = new JsonObject();
                row.addProperty("dataId", id);
                row.addProperty("itemId", num(c, "itemId"));
                row.addProperty("attributeId", num(c, "attributeId"));
                row.addProperty("value", str(c, "value"));
                baseData.put(id, row);
                return GSON.toJsonTree(id);
            }
            case 130: { // upload server-side field
                String key = str(c, "key");
                if (key == null) throw new IllegalArgumentException("command 130 needs \"key\"");
                fields.put(key, str(c, "value"));
                return GSON.toJsonTree(true);
            }
            case 210: // download attributes
                attributes.values().forEach(rows::add);
                return rows;
            case 220: { // download base data after the dataId "offset", at most "length" rows
                long length = num(c, "length");
                for (JsonObject row : baseData.tailMap(num(c, "offset"), false).values()) {
                    if (rows.size() >= length) break;
                    rows.add(row);
                }
                return rows;
            }
            case 221: { // base data count
                JsonObject count = new JsonObject();
                count.addProperty("COUNT(*)", baseData.size());
                rows.add(count);
                return rows;
            }
            case 230: { // server-side field; no row when it was never uploaded
                String name = str(c, "name");
                if (fields.containsKey(name)) {
                    JsonObject value = new JsonObject();
                    value.addProperty("value", fields.get(name));
                    rows.add(value);
                }
                return rows;
            }
            case 310: { // new item update, answered with its new id
                JsonObject u = new JsonObject();
                u.addProperty("itemUpdateId", itemUpdates.size() + 1);
                u.addProperty("user", str(c, "user"));
                u.addProperty("originTime", num(c, "origintime"));
                u.addProperty("itemId", num(c, "itemId"));
                u.addProperty("state", num(c, "state"));
                u.addProperty("comment", str(c, "comment"));
                itemUpdates.add(u);
                return GSON.toJsonTree(itemUpdates.size());
            }
            case 320: { // attribute update of an existing item update
                long itemUpdateId = num(c, "itemUpdateId");
                if (itemUpdateId < 1 || itemUpdateId > itemUpdates.size()) throw new IllegalArgumentException("no item update " + itemUpdateId);
                JsonObject u = new JsonObject();
                u.addProperty("itemId", num(c, "itemId"));
                u.addProperty("itemUpdateId", itemUpdateId);
                u.addProperty("attributeId", num(c, "attributeId"));
                u.addProperty("value", str(c, "value"));
                attributeUpdates.add(u);
                return GSON.toJsonTree(true);
            }
            case 410: { // item updates newer than lastKnowenRemoteItemId, newest first
                long last = Math.max(0, num(c, "lastKnowenRemoteItemId"));
                for (long id = itemUpdates.size(); id > last; id--) rows.add(itemUpdates.get((int) id - 1));
                return rows;
            }
            case 420: { // attribute updates of one item update
                long itemUpdateId = num(c, "itemUpdateId");
                for (JsonObject u : attributeUpdates) if (u.get("itemUpdateId").getAsLong() == itemUpdateId) rows.add(u);
                return rows;
            }
            default:
                throw new IllegalArgumentException("unknown command id " + c.get("id"));
        }
    }

    /** An id of 0 or less means "not stored yet": it gets the next free id, like an auto increment. */
    private static long idOrNext(long id, TreeMap<Long, JsonObject> table) {
        return id > 0 ? id : (table.isEmpty() ? 1 : Math.max(1, table.lastKey() + 1));
    }

    /** A number parameter; the app sends some (ItemId, AttributeId) as strings like "5". */
    private static long num(JsonObject c, String key) {
        JsonElement e = c.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new IllegalArgumentException("missing number \"" + key + "\"");
        try {
            return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : Long.parseLong(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("\"" + key + "\" is not a whole number: " + e);
        }
    }

    /** A 0/1 flag as Attribute sends it; the app reads any non-zero number as true. */
    private static int flag(JsonObject c, String key) {
        return num(c, key) != 0 ? 1 : 0;
    }

    /** A text parameter; absent or null (org.json drops keys put with null) gives null. */
    private static String str(JsonObject c, String key) {
        JsonElement e = c.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Everything past ASCII goes out as \\uXXXX; Message decodes the reply as UTF-8, so raw text would read the same. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char ch : json.toCharArray()) sb.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        String password = System.getProperty("server.password");
        if (password == null) {
            System.err.println("Set -Dserver.password (and -Dserver.adminPassword for admin commands).");
            System.exit(2);
        }
        int port = Integer.parseInt(System.getProperty("server.port", "443"));
        InventoryServer server = new InventoryServer(port, password, System.getProperty("server.adminPassword"),
                System.getProperty("server.keystore", "target/localhost.jks"),
                System.getProperty("server.keystorePassword", "changeit").toCharArray());
        server.start();
        System.out.println("InventoryServer: serving https://localhost:" + port + "/serverApi.php");
        server.thread.join();
    }
}
