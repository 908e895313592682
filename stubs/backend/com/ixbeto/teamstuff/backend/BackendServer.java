// Stand-in for the app's REST backend (the https://<host>/data/... services), not the real service:
// a small in-memory server on the JDK's HttpServer, bound to loopback, for the tests and the start
// command. It keeps what is posted and returns it, in the snake_case JSON the app's JSONMapper
// reads and writes.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: routes, the X-API-Token check and the in-memory store. Each group of paths adds its
 * routes from its own class (Sessions for sign-up and sign-in).
 */
public class BackendServer {

    public static final String TOKEN_HEADER = "X-API-Token";

    /** Answers one call. */
    public interface Handler {
        Reply handle(Call call) throws IOException;
    }

    /** One request: method, path groups, query, JSON body and the member the token belongs to. */
    public static final class Call {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final JsonNode body;
        public final ObjectNode member;
        /** The body's bytes as sent (multipart or file uploads have no JSON body). */
        public byte[] raw = new byte[0];

        Call(String method, Matcher path, Map<String, String> query, JsonNode body, ObjectNode member) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.member = member;
        }

        public String text(String field) {
            JsonNode value = body == null ? null : body.get(field);
            return value == null || value.isNull() ? null : value.asText();
        }
    }

    /** A status and a body (a JsonNode, or null for none; or a file's bytes with their content type). */
    public static final class Reply {
        public final int status;
        public final JsonNode body;
        public final byte[] bytes;
        public final String contentType;

        public Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
            this.bytes = null;
            this.contentType = "application/json; charset=utf-8";
        }

        public Reply(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.body = null;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern path, boolean open, Handler handler) {
            this.method = method;
            this.path = path;
            this.open = open;
            this.handler = handler;
        }
    }

    final ObjectMapper mapper = new ObjectMapper().configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Map<String, ObjectNode>> collections = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int requestedPort;
    private long lastId;
    private final Sessions sessions;
    /** The terms and the latest app version (tests may change them). */
    public final Accounts accounts;
    /** Payment items and settings; the card processor's part for a test's own call (Payments). */
    public final Payments payments;
    private volatile HttpServer server;

    /** A server on a free port. */
    public BackendServer() {
        this(0);
    }

    public BackendServer(int port) {
        this.requestedPort = port;
        sessions = Sessions.addRoutes(this);
        accounts = Accounts.addRoutes(this);
        Timezones.addRoutes(this);
        Clubs.addRoutes(this, Teams.addRoutes(this));
        Duties.addRoutes(this, Events.addRoutes(this));
        Profiles.addRoutes(this); Photos.addRoutes(this); Activities.addRoutes(this); Alerts.addRoutes(this);
        Locations.addRoutes(this); MarketingCards.addRoutes(this);
        payments = Payments.addRoutes(this); Settings.addRoutes(this); Pro.addRoutes(this);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::serve);
        server.start();
        // Started again after stop() (the network back after an outage), it keeps the address the app was given.
        requestedPort = server.getAddress().getPort();
    }

    /** Not synchronized: stopping waits for a call in progress, which may need the store's lock. */
    public void stop() {
        HttpServer running = server;
        if (running != null) {
            running.stop(0);
            server = null;
        }
    }

    /** The base address to give the app, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A route that needs a valid X-API-Token. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), false, handler));
    }

    /** A route open without a token (sign-up, sign-in). */
    public void openRoute(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), true, handler));
    }

    // ---- store ----

    /** Stores a copy of the node under a new numeric id (the app parses ids as numbers) and returns it. */
    public synchronized ObjectNode insert(String collection, ObjectNode node) {
        ObjectNode stored = node.deepCopy();
        stored.put("id", String.valueOf(++lastId));
        collection(collection).put(stored.get("id").asText(), stored);
        return stored;
    }

    public synchronized ObjectNode get(String collection, String id) {
        return collection(collection).get(id);
    }

    public synchronized List<ObjectNode> all(String collection) {
        return new ArrayList<>(collection(collection).values());
    }

    /** The stored nodes whose field, as text, equals value. */
    public synchronized List<ObjectNode> where(String collection, String field, String value) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode node : collection(collection).values()) {
            if (node.hasNonNull(field) && node.get(field).asText().equals(value)) {
                found.add(node);
            }
        }
        return found;
    }

    /** Removes the node; false when there was none. */
    public synchronized boolean remove(String collection, String id) {
        return id != null && collection(collection).remove(id) != null;
    }

    /** Ends every session (as the server does when sessions time out): each token is refused from now on. */
    public synchronized void expireSessions() {
        tokens.clear();
    }

    /** A new session token for the member; every earlier token of the member stays valid. */
    public synchronized String newToken(String memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        return token;
    }

    /** For a test's own call only: gives the member a Pro subscription ending at endAt. Members are unpaid otherwise. */
    public synchronized void setProSubscription(String memberId, java.util.Date endAt) {
        ObjectNode subscription = mapper.createObjectNode();
        subscription.set("end_at", mapper.valueToTree(endAt));
        get("members", memberId).set("pro_subscription", subscription);
    }

    /** Test data: a registered member who can sign in with the e-mail and password; returns the stored member. */
    public ObjectNode addMember(String email, String password, String nickname) {
        return sessions.addMember(email, password, nickname);
    }

    /** Profiles' password change: false when current is not the member's password (Sessions keeps them). */
    boolean changePassword(String memberId, String current, String next) {
        return sessions.changePassword(memberId, current, next);
    }

    public ObjectNode object() {
        return mapper.createObjectNode();
    }

    /** A reply whose body is {"errors": [codes...]}. */
    public Reply errors(int status, String... codes) {
        ObjectNode body = object();
        for (String code : codes) {
            body.withArray("errors").add(code);
        }
        return new Reply(status, body);
    }

    private Map<String, ObjectNode> collection(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private synchronized ObjectNode memberForToken(String token) {
        String memberId = token == null ? null : tokens.get(token);
        return memberId == null ? null : get("members", memberId);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (IOException | RuntimeException e) {
            reply = errors(500, "server_error");
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body == null ? new byte[0] : mapper.writeValueAsBytes(reply.body);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(method) || !matcher.matches()) {
                continue;
            }
            ObjectNode member = memberForToken(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
            if (!route.open && member == null) {
                return errors(401, "invalid_token");
            }
            byte[] raw = readAll(exchange.getRequestBody());
            boolean json = raw.length > 0 && (raw[0] == '{' || raw[0] == '[' || raw[0] == '"' || raw[0] == 'n');
            JsonNode body = json ? mapper.readTree(raw) : null;
            Call call = new Call(method, matcher, query(exchange.getRequestURI().getRawQuery()), body, member);
            call.raw = raw;
            return route.handler.handle(call);
        }
        return errors(404, "not_found");
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in: `BackendServer [port]`; prints the address to pass as -Dteamstuff.baseUrl. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        backend.start();
        System.out.println(backend.url());
    }
}
