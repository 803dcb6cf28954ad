/*
 * Stand-in for the courier back end (express-api.example), which can't be had here.
 * A JDK HttpServer on a loopback port that answers every call of WebServiceClient under /wx/api/
 * from the in-memory state of ExpressApiState, seeded from seed.json. Validation codes are "sent"
 * by writing them to this server's log (System.out, and log() for a test or user to read).
 * The update's archive, at /download/driver.apk, is the file named by expressapi.app.apk (by default
 * the build's resource apk, target/app.ap_).
 *
 * Alone: java expressapi.ExpressApiServer <port>; then run the app with -Dexpress.api.base=<printed address>.
 * In-process: new ExpressApiServer().start(0) returns the base address; startInProcess() also sets the property.
 */
package expressapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ExpressApiServer {

    /** The client's setting: the base address (scheme://host:port) that replaces the code's own. */
    public static final String PROPERTY = "express.api.base";

    private static final String PREFIX = "/wx/api/";
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private ExpressApiState state;

    /** Starts on the given loopback port (0 = a free one), with fresh seed state; returns the base address. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new ExpressApiState(base, this::log);
        http.createContext(PREFIX, this::handle);
        http.createContext("/download/", this::download);
        http.start();
        log("listening on " + base);
        return base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Starts a server on a free port and points the client at it (sets express.api.base). */
    public static ExpressApiServer startInProcess() throws IOException {
        ExpressApiServer server = new ExpressApiServer();
        System.setProperty(PROPERTY, server.start(0));
        return server;
    }

    /** Adds a raw handler beside the API, for answers the API never gives (e.g. a malformed body). */
    public void route(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The lines logged so far, validation codes included. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        System.out.println("[express-api] " + line);
        log.add(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String call = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> params = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.startsWith("multipart/form-data")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer = state.call(call, params, file);
            if (answer instanceof JSONObject) {
                JSONObject json = (JSONObject) answer;
                log(ex.getRequestMethod() + " " + call + " -> " + json.optString("message"));
                send(ex, 200, "application/json; charset=utf-8", ascii(json.toString()).getBytes(StandardCharsets.US_ASCII));
            } else if (answer instanceof byte[]) {
                log(ex.getRequestMethod() + " " + call + " -> image");
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else {
                log(ex.getRequestMethod() + " " + call + " -> 404");
                ex.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            throw e;
        }
    }

    /** The address that app/version gives: the archive's bytes, or 404 when it is not there. */
    private void download(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            File apk = new File(System.getProperty("expressapi.app.apk", "target/app.ap_"));
            boolean found = path.equals("/download/driver.apk") && apk.isFile();
            log("download " + path + (found ? " from " + apk : ": 404"));
            if (found) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Non-ASCII as \\uXXXX, so the answer reads the same whatever charset the client decodes with. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    private static void form(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts go into params; the bytes of the part with a filename are returned. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                file = value;
            } else {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    public static void main(String[] args) throws IOException {
        String base = new ExpressApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Run the app with -D" + PROPERTY + "=" + base);
    }
}
