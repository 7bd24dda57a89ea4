/*
 * Stand-in for the app's server (which can't be had): a small HTTP server on 127.0.0.1 serving the
 * endpoints of ApiService that the app's jobs call, computing each answer from the request and its
 * state, with content from stubs/backend/seed.json. Not the real service.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server. Each area's endpoints live in one RouteSet class; they are all registered here, in
 * ROUTE_SETS. Started in-process with {@link #start()} (tests, the start command) or alone with
 * {@link #main}.
 */
public final class Backend {

    /** One route-set per area; a developer adds an area's routes by adding its class here. */
    static final List<RouteSet> ROUTE_SETS = Arrays.asList(
            new AccountRoutes(), new ContentRoutes(), new ProgressRoutes(), new MediaRoutes(),
            new CommunityRoutes(), new OrderRoutes(), new UploadRoutes(), new PracticeRoutes(), new GroupRoutes(), new LearningRoutes(), new StoryRoutes(), new AlbumRoutes(), new EntranceRoutes());

    private static Backend running;

    final Store store;
    private final HttpServer server;
    private final ServerSocket front;
    private final String baseUrl;
    private final Map<String, Route> routes = new HashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        baseUrl = "http://127.0.0.1:" + front.getLocalPort();
        store = new Store(baseUrl);
        for (RouteSet set : ROUTE_SETS) {
            set.register(this);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        daemon(this::accept).start();
        store.log("backend stand-in listening on " + baseUrl);
    }

    /** Starts the stand-in on a free loopback port, once per process; returns its base URL. */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new Backend(0);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        return running.baseUrl;
    }

    /**
     * Starts the stand-in and points the app's server settings at it (ApiClient's base URL and that
     * of the web pages in ShareUrls, the charge address of PayDialogPresenter, the game host of
     * RequestGameHandler, the public address of uploaded files in QiniuUploader, the DNS servers of
     * CustomDnsResolver).
     */
    public static String startForApp() {
        String base = start();
        System.setProperty("niuwa.baseUrl", base);
        System.setProperty("niuwa.chargeUrl", base + "/demo/charge");
        System.setProperty("niuwa.gameHost", base);
        System.setProperty("niuwa.uploadUrl", base + "/files/");
        System.setProperty("niuwa.dnsServer", "127.0.0.1");
        return base;
    }

    /** The running stand-in's state (its log, for a verification code "sent" by SMS). */
    public static synchronized Store store() {
        start();
        return running.store;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            try {
                running.front.close();
            } catch (IOException ignored) {
            }
            running = null;
        }
    }

    /** Runs the stand-in alone: {@code java ... com.alvetro.niuwa.backend.Backend [port]} (default 8090). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        running = new Backend(port);
        System.out.println("Backend stand-in: " + running.baseUrl + " (Ctrl-C stops it)");
    }

    void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /**
     * Takes each connection in front of the JDK's server and passes its request on with the path as web
     * servers take it, repeated slashes as one ("/" + "/app-faq.html"): the JDK's server reads a path
     * starting with "//" as a host name and answers 404 before any handler. One request a connection, and
     * the answer says so ({@code Connection: close}).
     */
    private void accept() {
        InetSocketAddress inner = server.getAddress();
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon(() -> relay(client, inner)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void relay(Socket client, InetSocketAddress inner) {
        try (Socket c = client; Socket s = new Socket(inner.getAddress(), inner.getPort())) {
            InputStream in = c.getInputStream();
            String[] lines = head(in).split("\r\n");
            String[] request = lines[0].split(" ", 3);
            if (request.length < 3) {
                return;
            }
            int query = request[1].indexOf('?');
            String path = query < 0 ? request[1] : request[1].substring(0, query);
            StringBuilder sent = new StringBuilder(request[0] + " " + path.replaceAll("//+", "/")
                    + request[1].substring(path.length()) + " " + request[2] + "\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
                    sent.append(lines[i]).append("\r\n");
                }
            }
            OutputStream up = s.getOutputStream();
            up.write(sent.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> copy(in, up)).start();
            // the answer says the connection closes after it, so the client opens a new one for its next request
            InputStream down = s.getInputStream();
            StringBuilder answer = new StringBuilder();
            for (String line : head(down).split("\r\n")) {
                if (!line.regionMatches(true, 0, "Connection:", 0, 11)) {
                    answer.append(line).append("\r\n");
                }
            }
            c.getOutputStream().write(answer.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            copy(down, c.getOutputStream());
        } catch (IOException ignored) {
            // the client or the server closed the connection
        }
    }

    /** The head of a request or answer, up to and with its blank line. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
            head.append((char) b);
        }
        return head.toString();
    }

    private static void copy(InputStream from, OutputStream to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = from.read(buffer)) >= 0; ) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException ignored) {
            // the other side closed the connection
        }
    }

    private static Thread daemon(Runnable work) {
        Thread t = new Thread(work, "backend-stand-in-front");
        t.setDaemon(true);
        return t;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange, store);
        try {
            String path = exchange.getRequestURI().getPath();
            // a HEAD request (the video player's check for redirects) is answered as its GET
            String method = exchange.getRequestMethod().equals("HEAD") ? "GET" : exchange.getRequestMethod();
            Route route = routes.get(method + " " + path);
            if (route == null && method.equals("GET")) {
                int slash = path.indexOf('/', 1);
                route = slash < 0 ? null : routes.get("GET " + path.substring(0, slash + 1));
            }
            if (route == null) {
                throw new Refusal(404, 404, "no such endpoint: " + exchange.getRequestMethod() + " " + path);
            }
            synchronized (store) {
                route.handle(call);
            }
        } catch (Refusal r) {
            JsonObject body = new JsonObject();
            body.addProperty("code", r.code);
            body.addProperty("msg", r.getMessage());
            call.send(r.status, body.toString());
        } catch (RuntimeException e) {
            store.log("error on " + exchange.getRequestURI() + ": " + e);
            JsonObject body = new JsonObject();
            body.addProperty("code", 500);
            body.addProperty("msg", String.valueOf(e));
            call.send(500, body.toString());
        } finally {
            exchange.close();
        }
    }

    /** An area's endpoints. */
    interface RouteSet {
        void register(Backend backend);
    }

    interface Route {
        void handle(Call call) throws IOException;
    }

    /** Refuses a request: HTTP status, the server's error code and message ({code, msg} body). */
    static final class Refusal extends RuntimeException {
        final int status;
        final int code;

        Refusal(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }
}
