package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * The files the app downloads, GET /files/NAME: those of the data folder (stubs/data/files) and
 * those users uploaded. A "Range: bytes=FROM-" request gets the rest of the file from FROM, as
 * a download resumes.
 */
final class FileService implements HttpHandler {

    private final Store store;

    FileService(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (store) {
            file = store.file(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (file == null) {
            AppApi.send(exchange, 404, "text/plain", "no such file".getBytes("UTF-8"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), file.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            AppApi.send(exchange, 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(file, from, file.length));
        } else {
            AppApi.send(exchange, 200, type == null ? "application/octet-stream" : type, file);
        }
    }
}
