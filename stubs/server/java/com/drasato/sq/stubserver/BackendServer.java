package com.drasato.sq.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (the real one cannot be had): a JDK HttpServer on the
 * loopback address that serves the paths of api/ApiService and the cregister/... pages, with
 * answers computed by {@link Backend} from the JSON files in stubs/server/data.
 * <p>
 * Start alone from the project folder (the README gives the command): main class
 * com.drasato.sq.stubserver.BackendServer, argument the port (0: a free one), with
 * target/test-classes and the Gson jar on the class path.
 * Tests call {@link #shared()} and point ApiClient.BASE_URL at {@link #baseUrl()}.
 * <p>
 * The JDK server answers 400 to a request line that holds a character a URI may not hold raw
 * (such as | { } ^); Retrofit's query parameters are encoded, absolute URLs must be too.
 */
public class BackendServer {

    /** Setting: the port (0 = a free one) that {@link #shared()} binds. */
    public static final String PORT_PROPERTY = "sq.backend.port";
    /** Setting: the data folder; by default stubs/server/data under the working directory. */
    public static final String DATA_PROPERTY = "sq.backend.data";

    private static BackendServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;
    private final String baseUrl;

    private BackendServer(HttpServer http, ExecutorService executor, Backend backend, String baseUrl) {
        this.http = http;
        this.executor = executor;
        this.backend = backend;
        this.baseUrl = baseUrl;
    }

    /** Starts a server with fresh data on 127.0.0.1:port (0: a free port). */
    public static BackendServer start(int port) throws IOException {
        File data = new File(System.getProperty(DATA_PROPERTY, "stubs/server/data"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        final Backend backend = new Backend(data, baseUrl);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        final BackendServer server = new BackendServer(http, executor, backend, baseUrl);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /**
     * One server for the whole JVM, started on first use on the port of the setting sq.backend.port
     * (default 0). ApiClient reads BASE_URL once, so every test shares this one.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = start(Integer.parseInt(System.getProperty(PORT_PROPERTY, "0")));
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ (with the trailing slash that Retrofit's base URL needs). */
    public String baseUrl() {
        return baseUrl;
    }

    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Backend.Request request = new Backend.Request(query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Cookie"));
            if (path.startsWith("img/")) {
                send(exchange, 200, "image/png", "img/qrcode.png".equals(path) ? backend.qrcode(request) : backend.image());
                return;
            }
            if (path.equals("hongbao.html")) {
                send(exchange, 200, "text/html; charset=utf-8", backend.hongbaoPage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Backend.Answer answer = backend.answer(path, request);
            for (String cookie : request.setCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            send(exchange, answer.status, "application/json; charset=utf-8",
                    answer.body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    ("{\"code\":0,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) {
                // drain the request body
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    /** java ... BackendServer [port]: serves until killed, and prints each SMS code it "sends". */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
        BackendServer server = start(port);
        System.out.println("stand-in backend at " + server.baseUrl() + " (data " +
                new File(System.getProperty(DATA_PROPERTY, "stubs/server/data")).getAbsolutePath() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
