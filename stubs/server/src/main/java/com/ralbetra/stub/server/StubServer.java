// Stand-in for the app's REST backend (MainApi, BusinessApi, the BuryApi collector and the IM store
// used by the RongCloud replacement). A plain JVM program on the JDK's HttpServer and Gson; state is
// kept in memory, seeded from seed.json. Not the real backend.
package com.ralbetra.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@code StubServer.start(port)} (0 picks a free port), read {@link #port()}, end with {@link #stop()}.
 * Every API answer is the envelope {"code":200,"message":"success","data":...}; code 400 marks bad input,
 * 401 a call that needs a signed-in user (header App-Token) without a valid token.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A route computes the data of the envelope, or throws {@link ApiError}. */
    interface Route {
        JsonElement handle(Req r);
    }

    /** An error answer: the envelope carries this code and message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(Store store) {
        this.store = store;
        new ShopRoutes(this).register();
        new BusinessRoutes(this).register();
    }

    void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** Starts a server on 127.0.0.1 with a fresh state from seed.json; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(Store.fromSeed());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::exchange);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to hand to the app, e.g. http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        StubServer s = start(port);
        System.out.println("stand-in server listening on " + s.baseUrl() + " (SMS codes are printed here)");
    }

    // ---------------------------------------------------------------------------------------- dispatch

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String message = "success";
        JsonElement data = JsonNull.INSTANCE;
        String who = "-";
        try {
            if (path.contains("/files/") && method.equals("PUT")) {
                ossPut(ex, path.substring(path.indexOf("/files/") + 7));
                return;
            }
            Req r = new Req(this, ex);
            if (path.contains("/files/") && method.equals("GET")) {
                serveFile(ex, path.substring(path.indexOf("/files/") + 7));
                log(method, ex, 200, "-");
                return;
            }
            synchronized (store) {
                JsonObject u = r.user();
                if (u != null) who = "user " + u.get("id").getAsInt();
                data = dispatch(method, path, r);
            }
        } catch (ApiError e) {
            code = e.code;
            message = e.getMessage();
        } catch (RuntimeException e) {
            code = 500;
            message = "server error: " + e;
            e.printStackTrace();
        }
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("data", data == null ? JsonNull.INSTANCE : data);
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        log(method, ex, code, who);
    }

    private static void log(String method, HttpExchange ex, int code, String who) {
        System.out.println(LocalTime.now().withNano(0) + " " + method + " " + ex.getRequestURI() + " -> " + code + " (" + who + ")");
    }

    private JsonElement dispatch(String method, String path, Req r) {
        for (String side : new String[]{"api/shop/", "api/business/"}) {
            int i = path.indexOf(side);
            if (i >= 0) {
                Route route = routes.get(method + " " + path.substring(i));
                if (route == null) throw new ApiError(404, "no such endpoint: " + method + " " + path.substring(i));
                return route.handle(r);
            }
        }
        if (path.endsWith("/im/send") && method.equals("POST")) return imSend(r);
        if (path.endsWith("/im/connect") && method.equals("POST")) return imConnect(r);
        if (path.endsWith("/im/messages")) return imMessages(r);
        if (path.endsWith("/im/unread")) return imUnread(r);
        if (path.endsWith("/stub/bury")) return buryList(r);
        if (path.endsWith("/stub/sms")) return r.str("mobile") == null ? JsonNull.INSTANCE : new JsonPrimitive(store.smsSent.getOrDefault(r.str("mobile"), ""));
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (method.equals("POST") && (last.equals("p") || last.equals("f") || last.equals("z") || last.equals("i"))) {
            return bury(last, r);
        }
        throw new ApiError(404, "no such endpoint: " + method + " " + path);
    }

    /**
     * The object store behind the Aliyun OSS SDK (path style: PUT /files/key, bucket "files"): keeps the object
     * when the request carries a security token that oss/token handed out, else answers 403 as OSS does.
     */
    private void ossPut(HttpExchange ex, String key) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        String requestId = java.util.UUID.randomUUID().toString().replace("-", "");
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        boolean ok;
        synchronized (store) {
            // Only the x-oss-security-token header is checked against the tokens handed out; the
            // Authorization signature and the request's other headers are never verified, unlike
            // OSS, which also answers 403 (SignatureDoesNotMatch) when the signature does not
            // match the request.
            ok = token != null && store.ossTokens.contains(token);
            if (ok) store.files.put(URLDecoder.decode(key, StandardCharsets.UTF_8), body);
        }
        if (!ok) {
            byte[] err = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidSecurityToken</Code>"
                    + "<Message>The security token you provided is invalid.</Message><RequestId>" + requestId
                    + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
            ex.sendResponseHeaders(403, err.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(err);
            }
            log("PUT", ex, 403, "-");
            return;
        }
        String etag;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(body)) hex.append(String.format("%02X", b));
            etag = hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.sendResponseHeaders(200, -1);
        ex.close();
        log("PUT", ex, 200, "-");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body;
        synchronized (store) {
            body = store.files.get(URLDecoder.decode(name, StandardCharsets.UTF_8));
        }
        // A missing object gets a bare 404 with an empty body here, unlike OSS, which sends an XML
        // error body with the code NoSuchKey.
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // Every object comes back as application/octet-stream, whatever Content-Type the upload
        // carried; OSS returns the Content-Type stored with the object.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ------------------------------------------------------------------------- analytics collector

    private JsonElement bury(String kind, Req r) {
        JsonObject e = new JsonObject();
        e.addProperty("id", store.nextId());
        e.addProperty("type", kind);
        e.addProperty("time", System.currentTimeMillis());
        JsonObject params = new JsonObject();
        r.query.forEach(params::addProperty);
        e.add("params", params);
        store.bury.add(e);
        return JsonNull.INSTANCE;
    }

    private JsonElement buryList(Req r) {
        String type = r.str("type");
        JsonArray list = new JsonArray();
        for (JsonObject e : store.bury) {
            if (type == null || type.equals(e.get("type").getAsString())) list.add(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("events", list);
        return o;
    }

    // ------------------------------------------------------------------------------- IM message store

    private JsonElement imSend(Req r) {
        String from = r.need("from");
        String to = r.need("to");
        JsonObject m = new JsonObject();
        m.addProperty("id", store.nextId());
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("type", r.strOr("type", "text"));
        JsonElement content = r.body.get("content");
        m.add("content", content == null ? new JsonPrimitive("") : content);
        m.addProperty("time", System.currentTimeMillis());
        if (r.str("conversationType") != null) m.addProperty("conversationType", r.str("conversationType"));
        store.im.add(m);
        return m;
    }

    /** A new IM connection of the user; it replaces (kicks out) the one the user had. */
    private JsonElement imConnect(Req r) {
        long session = store.nextId();
        store.imSessions.put(r.need("user"), session);
        return new JsonPrimitive(session);
    }

    private JsonElement imMessages(Req r) {
        String user = r.need("user");
        long since = r.longOr("since", 0);
        Long latest = store.imSessions.get(user);
        if (r.str("session") != null && latest != null && latest != r.longOr("session", 0)) {
            throw new ApiError(401, "signed in on another client");
        }
        JsonArray out = new JsonArray();
        long seen = store.imSeen.getOrDefault(user, 0L);
        for (JsonObject m : store.im) {
            long id = m.get("id").getAsLong();
            if (id <= since || !store.imVisibleTo(m, user)) continue;
            out.add(m);
            if (!m.get("from").getAsString().equals(user)) seen = Math.max(seen, id);
        }
        store.imSeen.put(user, seen);
        return out;
    }

    private JsonElement imUnread(Req r) {
        String user = r.need("user");
        long seen = store.imSeen.getOrDefault(user, 0L);
        int n = 0;
        for (JsonObject m : store.im) {
            if (m.get("id").getAsLong() > seen && store.imVisibleTo(m, user)
                    && !m.get("from").getAsString().equals(user)) n++;
        }
        return new JsonPrimitive(n);
    }

    // ------------------------------------------------------------------------------------ request

    /** One request: query parameters, JSON body (or multipart parts), the caller's token. */
    static final class Req {
        final StubServer server;
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        final Map<String, String> form = new LinkedHashMap<>();
        final List<String[]> fileNames = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();
        final String token;
        final String host;

        Req(StubServer server, HttpExchange ex) throws IOException {
            this.server = server;
            parseQuery(ex.getRequestURI().getRawQuery(), query);
            String t = ex.getRequestHeaders().getFirst("App-Token");
            token = t == null ? "" : t.trim();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "127.0.0.1:" + server.port() : h;
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(raw, type);
            } else if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(text, query);
                } else if (!text.isEmpty()) {
                    JsonElement e;
                    try {
                        e = JsonParser.parseString(text);
                    } catch (RuntimeException bad) {
                        throw new ApiError(400, "the request body is not JSON");
                    }
                    if (!e.isJsonObject()) throw new ApiError(400, "the request body must be a JSON object");
                    body = e.getAsJsonObject();
                }
            }
        }

        private static void parseQuery(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] raw, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) throw new ApiError(400, "multipart body without boundary");
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    fileNames.add(new String[]{name, fileName});
                    files.add(bytes);
                } else if (name != null) {
                    form.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String headerParam(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
        }

        /** http://host:port of this server as the caller reached it. */
        String origin() {
            return "http://" + host;
        }

        JsonElement raw(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) return e;
            String q = query.containsKey(key) ? query.get(key) : form.get(key);
            return q == null ? null : new JsonPrimitive(q);
        }

        /** A text parameter from the body, the query or a form part; null when absent or blank. */
        String str(String key) {
            JsonElement e = raw(key);
            if (e == null) return null;
            String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return s.trim().isEmpty() ? null : s.trim();
        }

        String strOr(String key, String def) {
            String s = str(key);
            return s == null ? def : s;
        }

        String need(String key) {
            String s = str(key);
            if (s == null) throw new ApiError(400, "missing parameter: " + key);
            return s;
        }

        long needLong(String key) {
            String s = need(key);
            try {
                return new java.math.BigDecimal(s).longValueExact();
            } catch (RuntimeException e) {
                throw new ApiError(400, "parameter " + key + " must be a whole number");
            }
        }

        int needInt(String key) {
            return (int) needLong(key);
        }

        long longOr(String key, long def) {
            return str(key) == null ? def : needLong(key);
        }

        int intOr(String key, int def) {
            return (int) longOr(key, def);
        }

        double dblOr(String key, double def) {
            String s = str(key);
            if (s == null) return def;
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "parameter " + key + " must be a number");
            }
        }

        Boolean bool(String key) {
            String s = str(key);
            if (s == null) return null;
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
            throw new ApiError(400, "parameter " + key + " must be true or false");
        }

        /** Whole numbers of an array parameter (or one number); empty when absent. */
        List<Long> longs(String key) {
            List<Long> out = new ArrayList<>();
            JsonElement e = raw(key);
            if (e == null) return out;
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    try {
                        out.add(x.getAsLong());
                    } catch (RuntimeException bad) {
                        throw new ApiError(400, "parameter " + key + " must hold whole numbers");
                    }
                }
            } else {
                for (String s : e.getAsString().split(",")) {
                    if (s.trim().isEmpty()) continue;
                    try {
                        out.add(Long.parseLong(s.trim()));
                    } catch (NumberFormatException bad) {
                        throw new ApiError(400, "parameter " + key + " must hold whole numbers");
                    }
                }
            }
            return out;
        }

        /** The user of the App-Token header, or null. */
        JsonObject user() {
            Integer id = server.store.tokens.get(token);
            return id == null ? null : server.store.users.get(id);
        }

        JsonObject needUser() {
            JsonObject u = user();
            if (u == null) throw new ApiError(401, "please sign in");
            return u;
        }

        /** The caller's position: lat/lon or latitude/longitude; null when not sent. */
        double[] position() {
            String lat = str("lat") != null ? "lat" : "latitude";
            String lon = str("lon") != null ? "lon" : str("lng") != null ? "lng" : "longitude";
            if (str(lat) == null || str(lon) == null) return null;
            double la = dblOr(lat, 0), lo = dblOr(lon, 0);
            return la == 0 && lo == 0 ? null : new double[]{la, lo};
        }

        /**
         * One page of items with the paging fields every paged bean of the app reads
         * (pageNum, pageSize, pages, total, size, list, hasNextPage, isLastPage...).
         * Reads pageNo (or pageNum) and pageSize; defaultSize when pageSize is absent.
         */
        JsonObject page(List<? extends JsonElement> all, int defaultSize) {
            int pageNo = str("pageNo") != null ? intOr("pageNo", 1) : intOr("pageNum", 1);
            int pageSize = intOr("pageSize", defaultSize);
            if (pageNo < 1) throw new ApiError(400, "pageNo must be 1 or more");
            if (pageSize < 1) throw new ApiError(400, "pageSize must be 1 or more");
            int total = all.size();
            int pages = (total + pageSize - 1) / pageSize;
            int from = Math.min(total, (pageNo - 1) * pageSize);
            int to = Math.min(total, from + pageSize);
            JsonArray list = new JsonArray();
            for (JsonElement e : all.subList(from, to)) list.add(e);
            JsonObject o = new JsonObject();
            o.addProperty("pageNum", pageNo);
            o.addProperty("pageSize", pageSize);
            o.addProperty("size", list.size());
            o.addProperty("total", total);
            o.addProperty("pages", pages);
            o.addProperty("firstPage", 1);
            o.addProperty("lastPage", Math.max(pages, 1));
            o.addProperty("isFirstPage", pageNo == 1);
            o.addProperty("isLastPage", pageNo >= pages);
            o.addProperty("hasPreviousPage", pageNo > 1);
            o.addProperty("hasNextPage", pageNo < pages);
            o.addProperty("endRow", to);
            o.addProperty("similarRecommendFlag", 0);
            o.add("list", list);
            return o;
        }
    }
}
