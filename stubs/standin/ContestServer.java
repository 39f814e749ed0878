/*
 * A plain stand-in for the app's contest server, which can't be had. It does real work on
 * in-memory state (ContestState), seeded fresh from stubs/standin/data.json on every start, and
 * answers the app's /mobil/ routes on http://127.0.0.1:18765/ (the app's config
 * strings ayrUygUrlSnc and ayrUygUrlSncMbl). When the JVM's http proxy points here
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18765) it also answers the IP lookup that the app
 * sends to http://www.ip-api.com/json.
 *
 * Run it alone: ContestServer.main; in tests: ContestServer.start() ... ContestServer.stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContestServer implements HttpHandler {

    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static ContestServer running;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ContestState state;
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();

    private ContestServer(ContestState state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server seeded fresh from data.json (stopping one this class runs already). */
    public static synchronized ContestServer start() {
        stop();
        try {
            running = new ContestServer(ContestState.load(BASE));
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The form fields of the last request to a /mobil/ route (e.g. "yarismaHataliSoru"), or null. */
    public Map<String, String> lastForm(String route) {
        synchronized (state) {
            return lastForms.get(route);
        }
    }

    /** Test hook: the member "uno" shows as awaiting approval in its account's member list. */
    public void awaitApproval(String uno) {
        synchronized (state) {
            state.awaitApproval(uno);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in contest server on " + BASE + " (Ctrl+C stops it)");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String body = read(ex.getRequestBody());
            if (isIpLookup(uri, host)) {
                // The ip-api.com service returns many fields for the caller's public address; this
                // stub returns only "as", with a fixed text, and "query", the address the request
                // came from.
                JSONObject ip = new JSONObject();
                ip.put("as", "AS0 Stand-in");
                ip.put("query", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json; charset=utf-8", ip.toString().getBytes(StandardCharsets.UTF_8));
            } else if (uri.getHost() != null && !uri.getHost().equals("127.0.0.1") && !uri.getHost().equals("localhost")) {
                send(ex, 404, "text/plain; charset=utf-8", "not a proxy".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/mobil/")) {
                String route = path.substring("/mobil/".length());
                Map<String, String> form = parseForm(uri.getRawQuery());
                form.putAll(parseForm(body));
                JSONObject reply;
                synchronized (state) {
                    lastForms.put(route, form);
                    reply = state.call(route, form);
                }
                if (reply == null) {
                    send(ex, 404, "application/json; charset=utf-8", "{\"stt\":0,\"msj\":\"Bilinmeyen istek.\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/") || path.equals("/test/baglanti.html")) {
                send(ex, 200, "text/html; charset=utf-8", html("Bağlantı", "Stand-in yarışma sunucusu çalışıyor."));
            } else if (path.startsWith("/avatarGuncelle/")) {
                String[] parts = path.substring("/avatarGuncelle/".length()).split("/");
                String name = parts.length > 1 ? parts[1] : "";
                send(ex, 200, "text/html; charset=utf-8", html("Avatar güncelle", "Avatar güncelleme sayfası: " + name));
            } else if (path.startsWith("/resim/")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean isIpLookup(URI uri, String host) {
        String hostName = uri.getHost() != null ? uri.getHost() : host == null ? "" : host.split(":")[0];
        return hostName.equalsIgnoreCase("www.ip-api.com") || hostName.equalsIgnoreCase("ip-api.com");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** application/x-www-form-urlencoded, UTF-8; empty pairs (Volley's trailing &) are skipped. */
    static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null) return form;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] html(String title, String text) {
        String safe = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>"
                + safe + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static final int[] COLOURS = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0xE53935, 0x00897B};

    /** A 48x48 placeholder PNG in one solid colour picked by the path, so different images differ. */
    static byte[] png(String path) throws IOException {
        int rgb = COLOURS[(path.hashCode() & 0x7fffffff) % COLOURS.length];
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream pixels = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                pixels.write(0);
                for (int x = 0; x < size; x++) {
                    pixels.write(rgb >> 16);
                    pixels.write(rgb >> 8);
                    pixels.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(size);
        headerOut.writeInt(size);
        headerOut.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream chunkOut = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        chunkOut.writeInt(data.length);
        chunkOut.write(typeBytes);
        chunkOut.write(data);
        chunkOut.writeInt((int) crc.getValue());
    }
}
