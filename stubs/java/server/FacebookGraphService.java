package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's Graph API, of which the app asks only the user's friends who use the
 * app too, GET /graph/VERSION/me/friends with the user's access token: {"data": [{"id", "name"}]}.
 * As at sign-in, a token stands for one Facebook user, whose id here is the token itself.
 * Friendships are made on Facebook, which is not rebuilt: only a test's own call befriends two
 * users. Any other request gets the Graph's error for an unsupported one.
 */
final class FacebookGraphService implements HttpHandler {

    /**
     * Each user's friends, by id, with their names there.
     */
    private final Map<String, Map<String, String>> friends = new HashMap<>();

    synchronized void befriend(String user, String userName, String friend, String friendName) {
        friends.computeIfAbsent(user, id -> new LinkedHashMap<>()).put(friend, friendName);
        friends.computeIfAbsent(friend, id -> new LinkedHashMap<>()).put(user, userName);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String token = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) {
                token = URLDecoder.decode(pair.substring(13), "UTF-8");
            }
        }
        JsonObject answer = new JsonObject();
        if (token == null || !exchange.getRequestURI().getPath().matches("/graph/v[\\d.]+/me/friends")) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Unsupported request");
            error.addProperty("type", "GraphMethodException");
            error.addProperty("code", 100);
            answer.add("error", error);
            AppApi.send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> friend : friends.getOrDefault(token, new HashMap<String, String>()).entrySet()) {
            JsonObject user = new JsonObject();
            user.addProperty("id", friend.getKey());
            user.addProperty("name", friend.getValue());
            data.add(user);
        }
        answer.add("data", data);
        AppApi.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
