package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the device-id service, kept in memory while the server runs:
 * POST /service/deviceid/generate gives the posted device data (imei, sn, mac, android_id, gaid)
 * an id, the same one whenever the same data comes again, and answers {"code":0,"deviceid":id};
 * POST /service/deviceid/info/upload stores the posted fields under the posted "deviceid".
 */
final class DeviceIdService implements HttpHandler {

    /**
     * Device id to the device data stored under it.
     */
    private final Map<String, Map<String, String>> devices = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.reply(exchange, 405, "{\"code\":405}");
            return;
        }
        Map<String, String> data = LocalServer.readJson(exchange.getRequestBody());
        if (path.equals("/service/deviceid/generate")) {
            String id = null;
            for (Map.Entry<String, Map<String, String>> device : devices.entrySet()) {
                if (device.getValue().equals(data)) {
                    id = device.getKey();
                }
            }
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                devices.put(id, data);
            }
            LocalServer.reply(exchange, 200, "{\"code\":0,\"deviceid\":\"" + id + "\"}");
        } else if (path.equals("/service/deviceid/info/upload")) {
            Map<String, String> device = devices.get(data.remove("deviceid"));
            if (device == null) {
                LocalServer.reply(exchange, 200, "{\"code\":1,\"msg\":\"unknown deviceid\"}");
                return;
            }
            device.putAll(data);
            LocalServer.reply(exchange, 200, "{\"code\":0}");
        } else {
            LocalServer.reply(exchange, 404, "{\"code\":404}");
        }
    }
}
