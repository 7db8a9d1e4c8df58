package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The files the app downloads, GET /files/NAME: those of the data folder (stubs/data/files),
 * those users uploaded and the songs' accompaniment packages. A "Range: bytes=FROM-" (or
 * "FROM-TO") request gets the file from FROM (to TO, or its end), as a download resumes. HEAD
 * tells a file's length and its Etag, a digest of its content, without the file.
 */
final class FileService implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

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
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Etag", etag(file));
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (range.matches()) {
            int from = Math.min(Integer.parseInt(range.group(1)), file.length);
            int to = range.group(2).isEmpty() ? file.length : Math.min(Integer.parseInt(range.group(2)) + 1, file.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + file.length);
            AppApi.send(exchange, 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(file, from, to));
        } else {
            AppApi.send(exchange, 200, type == null ? "application/octet-stream" : type, file);
        }
    }

    private static String etag(byte[] file) {
        try {
            return "\"" + new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)).toString(16) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
