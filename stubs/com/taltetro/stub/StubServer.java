/*
 * Stand-in for the app's cloud server (platform and client APIs), which cannot be had: a small HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) whose data comes from stubs/seed.json and is kept
 * in memory. Each part registers its endpoints in com.taltetro.stub.api.<Part>Api.install(StubServer).
 *
 * Wire protocol (shared with tdhelper.net.HttpHelper and the native JniUtil):
 *  - a request is a POST of a JSON object (or form fields, or a GET with a query) to /<webapi>;
 *  - success: HTTP 200 and the reply object itself, in the shape its caller parses;
 *  - failure: HTTP 400 and {"Message": text} (see error(String)); unknown endpoint: 404, same shape;
 *  - value(v) replies with a bare JSON value, redirect(url) with a 302 to url.
 *  - Encrypt(s) is Base64 of s in UTF-8; UsrEncrypt(s) is Base64 of UserKey + "\t" + s;
 *    the Shakehands value is Base64 of TenantCode + "\t" + token + "\t" + edition;
 *    after login the client's SessionKey is the LoginCode the login reply gave.
 */
package com.taltetro.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

    /** One endpoint: the request's JSON object in, the reply object out. */
    public interface Endpoint {
        JsonObject handle(JsonObject body, StubServer srv) throws Exception;
    }

    /** The parts' endpoint classes, in package com.taltetro.stub.api; one line per part. */
    private static final String[] APIS = {
            "LoginApi",
            "DownloadApi",
            "HomeApi",
            "ReportApi",
            "CashierApi",
            "MemberApi",
            "GoodsApi",
            "StockApi",
            "TransferApi",
            "PurchaseApi",
            "WholesaleApi",
            "AccountApi",
    };

    private static final String ERROR = "__stub_error", VALUE = "__stub_value", REDIRECT = "__stub_redirect";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Live sessions by key (shakehands token or LoginCode). */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final String seedPath;
    private JsonObject data;
    private HttpServer http;

    public StubServer(String seedPath) throws IOException {
        this.seedPath = seedPath;
        reset();
        for (String name : APIS) {
            try {
                Class<?> c = Class.forName("com.taltetro.stub.api." + name);
                c.getMethod("install", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException absent) {
                // that part has not brought its endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("install " + name, e);
            }
        }
    }

    /** Reloads the seed and forgets every session (endpoints stay). */
    public synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        sessions.clear();
    }

    /** Starts listening on 127.0.0.1 (port 0: a free port). */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, ending in "/", that the app's requests are pointed at. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Registers an endpoint; the path is the webapi as the app names it, matched without case. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(key(path), endpoint);
    }

    /** The rows of a table (created empty when absent); changes stay for the server's life. */
    public synchronized JsonArray table(String name) {
        JsonElement t = data.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            data.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** The first row of a table whose field equals value (compared as text, without case), or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(String.valueOf(value)))
                return row;
        }
        return null;
    }

    /** One more than the largest "Id" of a table. */
    public long nextId(String table) {
        long max = 0;
        for (JsonElement e : table(table)) {
            JsonElement id = e.getAsJsonObject().get("Id");
            if (id != null && !id.isJsonNull()) max = Math.max(max, id.getAsLong());
        }
        return max + 1;
    }

    /** A failure reply: the app's handler gets 1001 with this text. */
    public static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty(ERROR, message);
        return o;
    }

    /** A reply that is a bare JSON value (a string, a number) rather than an object. */
    public static JsonObject value(Object v) {
        JsonObject o = new JsonObject();
        o.add(VALUE, json(v));
        return o;
    }

    /** A reply that sends the client on to another address (HTTP 302). */
    public static JsonObject redirect(String location) {
        JsonObject o = new JsonObject();
        o.addProperty(REDIRECT, location);
        return o;
    }

    /** Any object as a JSON tree (e.g. a list of rows into a reply). */
    public static JsonElement json(Object o) {
        return GSON.toJsonTree(o);
    }

    // ---- sessions and the encodings shared with JniUtil ----

    public synchronized void putSession(String key, JsonObject session) {
        sessions.put(key, session);
    }

    /**
     * The session the request's SessionKey names: {TenantId, TenantCode, OperatorId, OperatorCode,
     * BranchId, BranchCode}. A request without the key of a login (a test that did not log in)
     * gets the first operator of the seed's first tenant.
     */
    public synchronized JsonObject session(JsonObject body) {
        JsonElement k = body == null ? null : body.get("SessionKey");
        JsonObject s = k == null || k.isJsonNull() ? null : sessions.get(k.getAsString());
        if (s != null && s.has("OperatorId"))
            return s;
        JsonObject op = table("Operators").get(0).getAsJsonObject();
        return sessionFor(op);
    }

    /** The session stored under a key (a handshake's holds only TenantId), or null. */
    public synchronized JsonObject sessionByKey(String key) {
        return sessions.get(key);
    }

    /** A session object for an operator row of the seed. */
    public JsonObject sessionFor(JsonObject op) {
        JsonObject tenant = find("Tenants", "Id", op.get("TenantId").getAsLong());
        JsonObject branch = find("Branches", "Id", op.get("BranchId").getAsLong());
        JsonObject s = new JsonObject();
        s.addProperty("TenantId", tenant.get("Id").getAsLong());
        s.addProperty("TenantCode", tenant.get("TenantCode").getAsString());
        s.addProperty("OperatorId", op.get("Id").getAsLong());
        s.addProperty("OperatorCode", op.get("Code").getAsString());
        s.addProperty("BranchId", branch.get("Id").getAsLong());
        s.addProperty("BranchCode", branch.get("BranchCode").getAsString());
        return s;
    }

    /** The text behind CloudUtil.Encrypt. */
    public static String decode(String encrypted) {
        return new String(Base64.getDecoder().decode(encrypted.trim()), StandardCharsets.UTF_8);
    }

    /** The text behind CloudUtil.Encrypt, the other way. */
    public static String encode(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** The text behind CloudUtil.UsrEncrypt, or null when it was not made with this user key. */
    public static String usrDecode(String encrypted, String userKey) {
        String s = decode(encrypted);
        return s.startsWith(userKey + "\t") ? s.substring(userKey.length() + 1) : null;
    }

    // ---- HTTP ----

    private static String key(String path) {
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        while (p.startsWith("/")) p = p.substring(1);
        return p.toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            JsonObject body = parseBody(ex);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) addForm(body, query);
            Endpoint e = endpoints.get(key(path));
            if (e == null) {
                status = 404;
                reply = message("no endpoint " + path);
            } else {
                synchronized (this) {
                    reply = e.handle(body, this);
                }
                if (reply == null) reply = new JsonObject();
                if (reply.has(ERROR)) {
                    status = 400;
                    reply = message(reply.get(ERROR).getAsString());
                } else if (reply.has(REDIRECT)) {
                    status = 302;
                    ex.getResponseHeaders().set("Location", reply.get(REDIRECT).getAsString());
                } else {
                    status = 200;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = message(String.valueOf(e));
        }
        byte[] out = GSON.toJson(reply.has(VALUE) ? reply.get(VALUE) : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static JsonObject parseBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (text.isEmpty()) return body;
        if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
        addForm(body, text);
        return body;
    }

    private static void addForm(JsonObject body, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            body.add(k, new JsonPrimitive(v));
        }
    }

    /** Starts the server and prints its port: java com.taltetro.stub.StubServer [seed.json] [port]. */
    public static void main(String[] args) throws Exception {
        String seed = args.length > 0 ? args[0] : System.getProperty("stub.seed", "stubs/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer s = new StubServer(seed).start(port);
        System.out.println("StubServer port " + s.port() + " url " + s.url());
    }
}
