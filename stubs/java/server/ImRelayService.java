package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM service's message relay, whose client is the IM SDK's stand-in
 * (com.tencent.imsdk.TIMManager); one mailbox per user, kept in memory while the server runs:
 * POST /service/im/send {"from","to","elems"} puts the message, stamped with the server's time in
 * epoch seconds, in the mailbox of "to" and answers {"code":0,"time":time};
 * POST /service/im/recv {"user"} answers {"code":0,"msgs":[{"from","time","elems"},...]} with the
 * messages waiting for the user, oldest first, and empties the mailbox.
 * "elems" is a message's elements as the client writes them, a string that the relay hands on.
 */
final class ImRelayService implements HttpHandler {

    /**
     * User id to the messages waiting for them, each a JSON object.
     */
    private final Map<String, List<String>> mailboxes = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.reply(exchange, 405, "{\"code\":405}");
            return;
        }
        Map<String, String> data = LocalServer.readJson(exchange.getRequestBody());
        if (path.equals("/service/im/send")) {
            String from = data.get("from");
            String to = data.get("to");
            if (from == null || from.isEmpty() || to == null || to.isEmpty() || data.get("elems") == null) {
                LocalServer.reply(exchange, 200, "{\"code\":1,\"msg\":\"from, to and elems are needed\"}");
                return;
            }
            long time = System.currentTimeMillis() / 1000;
            List<String> mailbox = mailboxes.get(to);
            if (mailbox == null) {
                mailbox = new ArrayList<>();
                mailboxes.put(to, mailbox);
            }
            mailbox.add("{\"from\":" + quote(from) + ",\"time\":" + time + ",\"elems\":" + quote(data.get("elems")) + "}");
            LocalServer.reply(exchange, 200, "{\"code\":0,\"time\":" + time + "}");
        } else if (path.equals("/service/im/recv")) {
            String user = data.get("user");
            if (user == null || user.isEmpty()) {
                LocalServer.reply(exchange, 200, "{\"code\":1,\"msg\":\"user is needed\"}");
                return;
            }
            List<String> mailbox = mailboxes.remove(user);
            LocalServer.reply(exchange, 200, "{\"code\":0,\"msgs\":["
                    + (mailbox == null ? "" : String.join(",", mailbox)) + "]}");
        } else {
            LocalServer.reply(exchange, 404, "{\"code\":404}");
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
