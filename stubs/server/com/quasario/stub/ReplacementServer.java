/*
 * Replacement for the app's backend, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) that answers the commands of ../shared/server-protocol.md from the state
 * kept by Backend. It also serves the placeholder images and HTML pages its replies name, and two
 * merchant-side commands that stand in for a merchant's counter and back office.
 *
 * Start it on this machine: see README.md ("The replacement backend").
 */
package com.quasario.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ReplacementServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Backend backend;

    /** Starts on 127.0.0.1 at this port (0 = a free one), with the catalogue at this path. */
    public ReplacementServer(int port, String cataloguePath) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend = new Backend(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8),
                "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The scheme and host to give the app, e.g. http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return backend.baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/images/")) {
                byte[] image = backend.imageBytes(path.substring("/images/".length()));
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image,
                        path.endsWith(".jpg") ? "image/jpeg" : "image/png");
                return;
            }
            String command = path.substring(path.lastIndexOf('/') + 1);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, form);
            }
            Backend.Reply reply = backend.handle(command, form, files);
            if (reply == null) {
                send(exchange, 404, "Unknown command".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                send(exchange, reply.status, reply.body.getBytes(StandardCharsets.UTF_8), reply.contentType);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Urlencoded key=value pairs joined by "&", whatever the Content-Type says. */
    static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Text parts go to form (the first of a repeated name wins); parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
                int contentEnd = next - 2;
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
                String name = attribute(headers, "name");
                if (name != null) {
                    if (attribute(headers, "filename") != null) {
                        files.put(name, content);
                    } else if (!form.containsKey(name)) {
                        form.put(name, new String(content, StandardCharsets.UTF_8).trim());
                    }
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A solid square PNG of the given colour: the placeholder for every image the server names. */
    static byte[] solidPng(int size, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write('P');
        png.write('N');
        png.write('G');
        png.write(0x0D);
        png.write(0x0A);
        png.write(0x1A);
        png.write(0x0A);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[2] = (byte) (size >> 8);
        header[3] = (byte) size;
        header[6] = (byte) (size >> 8);
        header[7] = (byte) size;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(png, data.length);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value & 0xFF);
    }

    /**
     * Runs the server on this machine until stopped: args [port] [catalogue file]; without
     * arguments the port comes from the system property replacement.port (default 8080).
     */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("replacement.port", "8080"));
        String catalogue = args.length > 1 ? args[1] : "stubs/server/catalogue.txt";
        ReplacementServer server = new ReplacementServer(port, catalogue);
        System.out.println("Replacement backend on " + server.getBaseUrl()
                + " (run the app with -Dquasario.server=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }
}
