package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server replacement: one small HTTP server on this machine that stands in for the outside
 * servers the app and its libraries post to. Each service is a handler under its own path, added
 * in start():
 *
 *   /service/deviceid/   DeviceIdService, for the device-id library (com.telnovel.deviceidlib)
 *   /service/im/         ImRelayService, for the IM SDK's stand-in (com.tencent.imsdk)
 *   /files/              FileService, the files the app downloads (data folder and uploads)
 *   /graph/              FacebookGraphService, for the Facebook SDK's Graph requests
 *   /                    AppApi, the app's API (/v3/, /v4/ and the IM service's paths, and the
 *                        /storage/ addresses that take uploads), on the Store that starts from
 *                        the data file stubs/data/server.json
 *
 * stop() takes it off the network for a while, as a server that is down, keeping its store.
 *
 * It listens on the address of the "local.server" setting (a system property,
 * http://127.0.0.1:18181 by default), which the clients read as well. Tests call start(); on its
 * own it runs with
 *
 *   java -cp target/classes server.LocalServer
 */
public final class LocalServer {

    public static final String ADDRESS = System.getProperty("local.server", "http://127.0.0.1:18181");

    private static final Pattern FIELD =
            Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    private static HttpServer server;
    /**
     * The services by path and their store, made at the first start: what the server knows
     * outlives a stop(), as a real server's data outlives its downtime.
     */
    private static Map<String, HttpHandler> services;
    private static Store store;
    private static FacebookGraphService facebook;

    /**
     * Starts the server unless it already runs in this JVM.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        if (services == null) {
            store = new Store();
            services = new LinkedHashMap<>();
            services.put("/service/deviceid/", new DeviceIdService());
            services.put("/service/im/", new ImRelayService());
            services.put("/files/", new FileService(store));
            facebook = new FacebookGraphService();
            services.put("/graph/", facebook);
            services.put("/", new AppApi(store));
        }
        URI address = URI.create(ADDRESS);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        for (Map.Entry<String, HttpHandler> service : services.entrySet()) {
            server.createContext(service.getKey(), service.getValue());
        }
        server.start();
    }

    /**
     * Takes the server off the network, as when it is down: its address refuses connections
     * until start() brings it back with all it knew.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The push alias that the user's device sent last, to which the user's pushes go; null
     * without one.
     */
    public static String pushAlias(String userId) {
        synchronized (store) {
            Store.Account account = store.account(userId);
            return account == null ? null : account.pushAlias;
        }
    }

    /**
     * The last SMS the server sent to the number, or null: what that phone shows.
     */
    public static String lastSms(String countryCode, String mobile) {
        synchronized (store) {
            return store.text(countryCode, mobile);
        }
    }

    /**
     * The partner whose sign-in the app offers fills the user's wallet there, in its own app, which
     * is not rebuilt: only a test's own call charges it with boom coins.
     */
    public static void chargeBoomCoins(String userId, int boomCoins) {
        synchronized (store) {
            Store.Account account = store.account(userId);
            account.boomCoins = (account.boomCoins == null ? 0 : account.boomCoins) + boomCoins;
        }
    }

    /**
     * Two users become friends on Facebook, which is not rebuilt: only a test's own call does it.
     * Each user is the token that stands for the user, with the name the user has there.
     */
    public static void befriendOnFacebook(String user, String userName, String friend, String friendName) {
        facebook.befriend(user, userName, friend, friendName);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("server replacement listening on " + ADDRESS);
    }

    /**
     * The fields of a flat JSON object, such as the clients post: strings, numbers and booleans,
     * each as its text.
     */
    static Map<String, String> readJson(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        Matcher field = FIELD.matcher(body.toString("UTF-8"));
        while (field.find()) {
            fields.put(unescape(field.group(1)), field.group(2) != null ? unescape(field.group(2)) : field.group(3));
        }
        return fields;
    }

    private static String unescape(String text) {
        Matcher escape = ESCAPE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (escape.find()) {
            String code = escape.group(1);
            char c = code.length() == 5 ? (char) Integer.parseInt(code.substring(1), 16)
                    : code.equals("n") ? '\n' : code.equals("t") ? '\t' : code.charAt(0);
            escape.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return escape.appendTail(out).toString();
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
