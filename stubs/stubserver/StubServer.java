// Stub server: a stand-in, on localhost, for the servers that the game talks to, none of which
// can be had here. One JDK HTTP server answers, for real on the data it holds in memory:
//   /<project>/<path>.json      the Firebase Realtime Database REST interface, one database per
//                               project id: GET (with orderBy, limitToFirst, limitToLast,
//                               startAt, endAt, equalTo), PUT, POST (push), PATCH, DELETE,
//                               print=silent, and the server timestamp placeholder. An auth
//                               parameter must be a token that this server issued.
//   /accounts/<operation>       the account service: signUp, signIn, signInWithFacebook,
//                               linkWithFacebook. Errors carry the account service's codes
//                               (17007 email in use, 17004 invalid credentials).
//   /functions/<project>/<name> the cloud functions findDuplicateRegistration and
//                               findFacebookRegistration, answered from the data held here.
//   /backendless/<application id>/<secret key>/services/IAPService/1.0.0/verifyPurchase
//                               Backendless' purchase verification, a billing stand-in: every
//                               transaction is unpaid (refused with code 301); only the tests'
//                               own subclass answers paid, through paidProduct.
// Start: java stubserver.StubServer [port], port 8090 by default.
package stubserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Requests run on a cached thread pool, and handle routes each one by its path. Account and
 * function calls synchronize on the server because they share plain hash maps. Only the token map
 * is concurrent, because database requests read it without that lock.
 */
public class StubServer {
    private static final String DATABASE = "stub-server:";

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create();

    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final Map<String, String> usersByEmail = new HashMap<>();
    private final Map<String, String> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, String> usersByFacebookToken = new HashMap<>();
    private final Map<String, String> usersByAdvertisingId = new HashMap<>();
    private final Map<String, String> usersByFacebookId = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new StubServer(port);
        System.out.println("Stub server on http://localhost:" + port + "/");
    }

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException error) {
                reply(exchange, 400, error("Bad request: " + error.getMessage()));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The product that the transaction paid for: none, as no store can be asked here. */
    protected String paidProduct(String transactionId) {
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] parts = path.substring(1).split("/");
        if (path.startsWith("/accounts/") && parts.length == 2) {
            account(exchange, parts[1], body);
        } else if (path.startsWith("/functions/") && parts.length == 3) {
            function(exchange, parts[1], parts[2], body);
        } else if (path.startsWith("/backendless/") && path.endsWith("/services/IAPService/1.0.0/verifyPurchase")) {
            verifyPurchase(exchange, body);
        } else if (path.endsWith(".json")) {
            database(exchange, parts[0], path.substring(parts[0].length() + 1, path.length() - ".json".length()), body);
        } else {
            reply(exchange, 404, error("Not found: " + path));
        }
    }

    private void database(HttpExchange exchange, String project, String path, String body) throws IOException {
        Map<String, String> params = queryParameters(exchange);
        String auth = params.get("auth");
        // Only the token is checked: no security rules apply, and a request without auth may read
        // or write any path, where Firebase enforces the database's rules.
        if (auth != null && !usersByToken.containsKey(auth)) {
            reply(exchange, 401, error("Permission denied"));
            return;
        }
        DatabaseReference ref = FirebaseDatabase.getInstance(DATABASE + project).getReference().child(path);
        boolean silent = "silent".equals(params.get("print"));
        switch (exchange.getRequestMethod()) {
            case "GET":
                // Without orderBy the other query parameters are ignored, and orderBy on a child
                // needs no index here; the Firebase REST interface refuses both with an error.
                reply(exchange, 200, gson.toJson(read(params.containsKey("orderBy") ? query(ref, params) : ref)));
                break;
            case "PUT":
                ref.setValue(gson.fromJson(body, Object.class));
                reply(exchange, silent ? 204 : 200, silent ? null : gson.toJson(read(ref)));
                break;
            case "POST":
                DatabaseReference child = ref.push();
                child.setValue(gson.fromJson(body, Object.class));
                reply(exchange, 200, gson.toJson(Map.of("name", child.getKey())));
                break;
            case "PATCH":
                @SuppressWarnings("unchecked")
                Map<String, Object> values = gson.fromJson(body, Map.class);
                ref.updateChildren(values, null);
                reply(exchange, silent ? 204 : 200, silent ? null : gson.toJson(values));
                break;
            case "DELETE":
                ref.removeValue(null);
                reply(exchange, 200, "null");
                break;
            default:
                reply(exchange, 405, error("Method not allowed"));
        }
    }

    /** The query that the parameters ask for; their values are JSON, so strings come quoted. */
    private Query query(DatabaseReference ref, Map<String, String> params) {
        Object orderBy = gson.fromJson(params.get("orderBy"), Object.class);
        Query query = "$key".equals(orderBy) ? ref.orderByKey() : "$value".equals(orderBy) ? ref.orderByValue()
                : "$priority".equals(orderBy) ? ref.orderByPriority() : ref.orderByChild(String.valueOf(orderBy));
        if (params.containsKey("limitToFirst")) {
            query = query.limitToFirst(Integer.parseInt(params.get("limitToFirst")));
        }
        if (params.containsKey("limitToLast")) {
            query = query.limitToLast(Integer.parseInt(params.get("limitToLast")));
        }
        Object startAt = gson.fromJson(params.get("startAt"), Object.class);
        if (startAt != null) {
            query = startAt instanceof Boolean ? query.startAt((boolean) startAt)
                    : startAt instanceof Number ? query.startAt(((Number) startAt).doubleValue()) : query.startAt(startAt.toString());
        }
        Object endAt = gson.fromJson(params.get("endAt"), Object.class);
        if (endAt != null) {
            query = endAt instanceof Boolean ? query.endAt((boolean) endAt)
                    : endAt instanceof Number ? query.endAt(((Number) endAt).doubleValue()) : query.endAt(endAt.toString());
        }
        Object equalTo = gson.fromJson(params.get("equalTo"), Object.class);
        if (equalTo != null) {
            query = equalTo instanceof Boolean ? query.equalTo((boolean) equalTo)
                    : equalTo instanceof Number ? query.equalTo(((Number) equalTo).doubleValue()) : query.equalTo(equalTo.toString());
        }
        return query;
    }

    private static Object read(Query query) {
        Object[] value = new Object[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return value[0];
    }

    private synchronized void account(HttpExchange exchange, String operation, String body) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, String> credentials = gson.fromJson(body, Map.class);
        String email = credentials.get("email");
        String accessToken = credentials.get("accessToken");
        String uid;
        switch (operation) {
            case "signUp":
                if (usersByEmail.containsKey(email)) {
                    reply(exchange, 400, error(17007, "The email address is already in use by another account."));
                    return;
                }
                uid = newId();
                usersByEmail.put(email, uid);
                passwordsByEmail.put(email, credentials.get("password"));
                break;
            case "signIn":
                if (email == null || !passwordsByEmail.containsKey(email) || !passwordsByEmail.get(email).equals(credentials.get("password"))) {
                    reply(exchange, 400, error(17004, "The supplied credentials are invalid."));
                    return;
                }
                uid = usersByEmail.get(email);
                break;
            case "signInWithFacebook":
                if (accessToken == null || accessToken.isEmpty()) {
                    reply(exchange, 400, error(17004, "The supplied credentials are invalid."));
                    return;
                }
                uid = usersByFacebookToken.computeIfAbsent(accessToken, token -> newId());
                break;
            case "linkWithFacebook":
                uid = usersByToken.get(String.valueOf(queryParameters(exchange).get("auth")));
                if (uid == null) {
                    reply(exchange, 401, error("Permission denied"));
                    return;
                }
                if (accessToken == null || !uid.equals(usersByFacebookToken.getOrDefault(accessToken, uid))) {
                    reply(exchange, 400, error(17025, "This credential is already associated with a different user account."));
                    return;
                }
                usersByFacebookToken.put(accessToken, uid);
                break;
            default:
                reply(exchange, 404, error("Unknown operation: " + operation));
                return;
        }
        // Issued tokens never expire and are never revoked, unlike Firebase ID tokens, which
        // expire after an hour.
        String token = newId();
        usersByToken.put(token, uid);
        Map<String, String> user = new HashMap<>();
        user.put("uid", uid);
        user.put("token", token);
        reply(exchange, 200, gson.toJson(user));
    }

    /**
     * Both functions look for another user of the same advertising id or Facebook id: the first
     * user who asked with it. They answer that user's data, or null.
     */
    private synchronized void function(HttpExchange exchange, String project, String name, String body) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, String> request = gson.fromJson(body, Map.class);
        Map<String, String> usersById;
        String id;
        if (name.equals("findDuplicateRegistration")) {
            usersById = usersByAdvertisingId;
            id = request.get("advertisingId");
        } else if (name.equals("findFacebookRegistration")) {
            usersById = usersByFacebookId;
            id = request.get("facebookId");
        } else {
            reply(exchange, 404, error("Unknown function: " + name));
            return;
        }
        String userId = request.get("userId");
        String earlierUser = id == null ? null : usersById.putIfAbsent(id, userId);
        Object data = null;
        if (earlierUser != null && !earlierUser.equals(userId)) {
            data = read(FirebaseDatabase.getInstance(DATABASE + project).getReference().child("users").child(earlierUser));
        }
        reply(exchange, 200, gson.toJson(data));
    }

    private void verifyPurchase(HttpExchange exchange, String body) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> purchase = gson.fromJson(body, Map.class);
        String productId = paidProduct(String.valueOf(purchase.get("transactionId")));
        if (productId == null) {
            reply(exchange, 400, error(301, "Transaction is not paid: " + purchase.get("transactionId")));
            return;
        }
        Map<String, Object> verified = new HashMap<>();
        verified.put("bundleId", purchase.get("bundleId"));
        verified.put("transactionId", purchase.get("transactionId"));
        verified.put("productId", productId);
        verified.put("purchaseDate", purchase.get("purchaseDate"));
        reply(exchange, 200, gson.toJson(verified));
    }

    private static Map<String, String> queryParameters(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                int split = param.indexOf('=');
                if (split > 0) {
                    params.put(URLDecoder.decode(param.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(param.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String error(String message) {
        return gson.toJson(Map.of("error", message));
    }

    private String error(int code, String message) {
        return gson.toJson(Map.of("code", code, "message", message));
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
