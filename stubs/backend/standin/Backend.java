package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend, a sign-in and account service: a small HTTP server on 127.0.0.1 (a free port)
 * answering from stubs/backend/users.json (the apps it serves, its users with password, expiry date and servers).
 * - GET /bootstrap: the bootstrap settings that SubscriptionFetcher reads, a JSON object keyed by each app's package.
 *   The app reads every field of it under a hidden name, and a hidden name is the empty text here, so the login
 *   address is served under the key "" (LoginActivity.checkAccount stores it as the login server address). The
 *   app's own request does not get here: it names its headers with hidden (empty) texts, which OkHttp refuses.
 * - POST /api: the login (LoginActivity) and the account check (OpenVPNClient.startNetworkCheck), both sent by
 *   ApiClient. The body is user, password, device id (32 upper-case hex digits) and model joined by hidden (empty)
 *   separators, so a user is known when the body is his name and password followed by a device id. A known user
 *   whose account has not expired gets 200 and {"": Base64 of his expiry date} (ApiClient: onAction); any other
 *   request gets 403 and the reason (ApiClient: onReconnect, which the app shows as a refusal).
 * The config download (RemoteFetcher) is not served: its request never leaves the app (its header names are hidden,
 * empty texts, which OkHttp refuses), and its payload is encrypted with key material of the native library.
 */
public final class Backend {
    public final HttpServer server;
    public final JsonObject data;
    // what it answered, one line a request
    public final List<String> answered = new CopyOnWriteArrayList<>();

    public Backend(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bootstrap", this::bootstrap);
        server.createContext("/api", this::api);
        server.start();
    }

    public static Backend start() throws IOException {
        return new Backend("stubs/backend/users.json");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    void bootstrap(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        for (JsonElement app : data.getAsJsonArray("apps")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("", url("/api"));
            reply.add(app.getAsString(), settings);
        }
        answer(exchange, 200, reply);
    }

    void api(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            String known = user.get("user").getAsString() + user.get("password").getAsString();
            if (body.startsWith(known) && body.substring(known.length()).matches("(?s)[0-9A-F]{32}.*")) {
                String expiry = user.get("expiry").getAsString();
                if (LocalDate.parse(expiry).isBefore(LocalDate.now())) {
                    reply.addProperty("error", "account expired");
                    answer(exchange, 403, reply);
                } else {
                    reply.addProperty("", Base64.getEncoder().encodeToString(expiry.getBytes(StandardCharsets.UTF_8)));
                    answer(exchange, 200, reply);
                }
                return;
            }
        }
        reply.addProperty("error", "wrong user or password");
        answer(exchange, 403, reply);
    }

    void answer(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        answered.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status + " " + reply);
        System.out.println("backend: " + answered.get(answered.size() - 1));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
