// Stand-in for the alarm notification service (the real server can't be had here): an HTTP
// server answering the /api/Notifications endpoints from its data file and each request:
//   POST /api/Notifications               the posted configuration's user's notifications
//   GET  /api/Notifications/{id}?language  one notification, texts in that language
//   GET  /api/Notifications/confirm/{id}  marks it read
//   POST /api/Notifications/subscribe     keeps the (user, Firebase token) pair
//   POST /api/Notifications/unsubscribe   drops it
// Unknown users and notifications get 400 or 404 with a {"title": ...} body. Run alone: see README.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class NotificationServer
{
    private final JsonObject data;
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public NotificationServer(JsonObject data)
    {
        this.data = data;
    }

    public static JsonObject loadDefault()
    {
        return JsonParser.parseReader(new InputStreamReader(NotificationServer.class.getResourceAsStream("/notifications.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on a free port of this machine when port is 0. */
    public NotificationServer start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/Notifications", this::handle);
        executor = DataServiceServer.serve(server, "notification-standin");
        return this;
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public boolean isRead(String requestID)
    {
        return read.contains(requestID);
    }

    /** The Firebase tokens subscribed for a user. */
    public Set<String> tokens(String userID)
    {
        return Collections.unmodifiableSet(subscriptions.getOrDefault(userID, new HashSet<>()));
    }

    private boolean knownUser(String userID)
    {
        for (JsonElement user : data.getAsJsonArray("users"))
            if (user.getAsString().equals(userID))
                return true;
        return false;
    }

    private JsonObject notification(String requestID)
    {
        for (JsonElement n : data.getAsJsonArray("notifications"))
            if (n.getAsJsonObject().get("requestID").getAsString().equals(requestID))
                return n.getAsJsonObject();
        return null;
    }

    /** The notification as the app reads it, its texts in the language of a tag such as it-IT. */
    private static JsonObject dto(JsonObject n, String languageTag, boolean withArea)
    {
        String language = languageTag == null ? "en" : languageTag.split("-")[0].toLowerCase();
        JsonObject texts = n.getAsJsonObject("texts");
        JsonObject text = texts.has(language) ? texts.getAsJsonObject(language) : texts.getAsJsonObject("en");
        JsonObject dto = new JsonObject();
        for (String key : new String[] {"requestID", "sent", "category", "onset", "code", "senderName"})
            dto.add(key, n.get(key));
        for (String key : new String[] {"event", "headline", "description"})
            dto.add(key, text.get(key));
        if (withArea && n.has("area"))
            dto.add("area", n.get("area"));
        return dto;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String[] parts = path.substring("/api/Notifications".length()).split("/");
            String method = exchange.getRequestMethod();
            if ("POST".equals(method))
            {
                JsonObject configuration = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String user = configuration.has("userID") ? configuration.get("userID").getAsString() : null;
                String token = configuration.has("firebaseToken") ? configuration.get("firebaseToken").getAsString() : null;
                if (!knownUser(user))
                {
                    error(exchange, 400, "Unknown user: " + user);
                }
                else if (parts.length == 0 || parts.length == 1)
                {
                    JsonArray list = new JsonArray();
                    String language = configuration.has("language") ? configuration.get("language").getAsString() : null;
                    for (JsonElement n : data.getAsJsonArray("notifications"))
                        if (n.getAsJsonObject().get("userID").getAsString().equals(user))
                            list.add(dto(n.getAsJsonObject(), language, false));
                    reply(exchange, 200, list.toString());
                }
                else if ("subscribe".equals(parts[1]))
                {
                    if (token == null || token.isEmpty())
                    {
                        error(exchange, 400, "Missing Firebase token");
                        return;
                    }
                    subscriptions.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet()).add(token);
                    reply(exchange, 200, "");
                }
                else if ("unsubscribe".equals(parts[1]))
                {
                    if (token != null)
                        subscriptions.getOrDefault(user, new HashSet<>()).remove(token);
                    reply(exchange, 200, "");
                }
                else
                {
                    error(exchange, 404, "Not found");
                }
            }
            else if ("GET".equals(method) && parts.length == 3 && "confirm".equals(parts[1]))
            {
                if (notification(parts[2]) == null)
                {
                    error(exchange, 404, "Notification not found: " + parts[2]);
                    return;
                }
                read.add(parts[2]);
                reply(exchange, 200, "");
            }
            else if ("GET".equals(method) && parts.length == 2)
            {
                JsonObject n = notification(parts[1]);
                if (n == null)
                {
                    error(exchange, 404, "Notification not found: " + parts[1]);
                    return;
                }
                String query = exchange.getRequestURI().getQuery();
                String language = query != null && query.startsWith("language=") ? query.substring("language=".length()) : null;
                reply(exchange, 200, dto(n, language, true).toString());
            }
            else
            {
                error(exchange, 404, "Not found");
            }
        }
        catch (RuntimeException e)
        {
            error(exchange, 400, "Bad request: " + e.getMessage());
        }
        finally
        {
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int status, String title) throws IOException
    {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("status", status);
        reply(exchange, status, body.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            exchange.getResponseBody().write(bytes);
    }

    /** Runs the server alone on -Dport (default 5000) until stopped. */
    public static void main(String[] args) throws Exception
    {
        NotificationServer server = new NotificationServer(loadDefault()).start(Integer.getInteger("port", 5000));
        System.out.println("Notification service stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
