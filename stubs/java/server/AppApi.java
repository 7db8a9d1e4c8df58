package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (its v3 and v4 services and the IM service), answering from
 * the server's store. Each endpoint is a path pattern under the server's root, "{name}" standing
 * for one path segment; the areas add theirs in their register(). Every answer is the envelope
 * the app reads, {"code","message","data"}, with the data written by Gson from the app's own
 * beans, as application/json (the type the app's cache encrypts and keeps).
 *
 * Rules that hold for every call:
 *   - the session is the cookie set at sign-in; a call that needs a user and has none is refused
 *     with LOGIN_NEEDED;
 *   - a client whose X-Version is below the data file's update.minimumVersion is refused with
 *     FORCE_UPDATE and the update tips, except on "startup", which tells it about the update;
 *   - a path that no endpoint serves is HTTP 404.
 */
final class AppApi implements HttpHandler {

    static final String SESSION_COOKIE = "session";
    static final int OK = 0;
    static final int BAD_REQUEST = 10001;
    static final int FORCE_UPDATE = 10020;
    static final int LOGIN_NEEDED = 10101;

    static final Gson GSON = new Gson();

    interface Endpoint {
        Object answer(ApiCall call) throws ApiError, IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final List<String> names = new ArrayList<>();
        final Endpoint endpoint;

        Route(String method, String template, Endpoint endpoint) {
            this.method = method;
            this.endpoint = endpoint;
            Matcher name = Pattern.compile("\\{(\\w+)\\}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (name.find()) {
                names.add(name.group(1));
                name.appendReplacement(regex, "([^/]+)");
            }
            name.appendTail(regex);
            path = Pattern.compile("/" + regex);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    final Store store;

    AppApi(Store store) {
        this.store = store;
        StartupApi.register(this);
        PassportApi.register(this);
        UserApi.register(this);
        SongBookApi.register(this);
        LevelApi.register(this);
        CoinApi.register(this);
        TaskApi.register(this);
        GiftApi.register(this);
        FriendApi.register(this);
        ImApi.register(this);
        WorkApi.register(this);
        NewsApi.register(this);
        WorkListApi.register(this);
        MessageApi.register(this);
    }

    /**
     * One of the app's beans with the given fields (by their Java names) set, for beans that have
     * no setters; a name the bean doesn't have is an error.
     */
    static <T> T bean(Class<T> type, Object... namesAndValues) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return set(constructor.newInstance(), namesAndValues);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page of "size" items that follows the one whose key is after (the last item the app
     * holds), or the first page without one; lists page so.
     */
    static <T> List<T> after(List<T> items, Function<T, String> key, String after, int size) {
        int from = 0;
        for (int i = 0; after != null && i < items.size(); i++) {
            from = after.equals(key.apply(items.get(i))) ? i + 1 : from;
        }
        return items.subList(from, Math.min(from + size, items.size()));
    }

    /**
     * Sets fields of one of the app's beans by their Java names, for fields that have no setter;
     * a name the bean doesn't have is an error.
     */
    static <T> T set(T bean, Object... namesAndValues) {
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                Field field = null;
                for (Class<?> c = bean.getClass(); field == null && c != null; c = c.getSuperclass()) {
                    try {
                        field = c.getDeclaredField((String) namesAndValues[i]);
                    } catch (NoSuchFieldException e) {
                        field = null;
                    }
                }
                if (field == null) {
                    throw new IllegalArgumentException(bean.getClass().getName() + " has no " + namesAndValues[i]);
                }
                field.setAccessible(true);
                field.set(bean, namesAndValues[i + 1]);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void get(String path, Endpoint endpoint) {
        routes.add(new Route("GET", path, endpoint));
    }

    void post(String path, Endpoint endpoint) {
        routes.add(new Route("POST", path, endpoint));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (store) {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher match = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && match.matches()) {
                    ApiCall call = new ApiCall(exchange, store);
                    for (int i = 0; i < route.names.size(); i++) {
                        call.path.put(route.names.get(i), match.group(i + 1));
                    }
                    JsonObject answer = new JsonObject();
                    try {
                        store.checkVersion(call.header("X-Version"), path.endsWith("/startup"));
                        answer.add("data", GSON.toJsonTree(route.endpoint.answer(call)));
                        answer.addProperty("code", OK);
                        answer.addProperty("message", "ok");
                    } catch (ApiError refused) {
                        answer.addProperty("code", refused.code);
                        answer.addProperty("message", refused.getMessage());
                    }
                    send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "application/json", "{\"code\":404,\"message\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
