/*
 * Serves canned HTTP responses from a loopback port chosen at bind time, and points the JVM-wide
 * plain-HTTP proxy properties at that port, so the app's http requests land here whatever host
 * they name. Responses are chosen by request path alone. Tests register bodies and status
 * overrides through the chained setters, and close stops the server and clears both proxy
 * properties.
 */
package com.drasavik;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small web server on 127.0.0.1 that the JVM's proxy settings point the app's links at, so
 * http://www.facebook.com/... is answered here. Paths not set answer 404.
 */
public final class LocalWeb implements AutoCloseable {
    private final HttpServer server;
    /**
     * Both maps are concurrent because the server's handler threads read them while the test
     * thread may still be adding entries.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    public LocalWeb() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            // A status set by fail wins. Otherwise a path with a body gets 200 and any other path
            // gets 404. For example, fail("/gone/", 500) with no body answers 500 with an empty
            // body.
            int status = statuses.getOrDefault(path, bodies.containsKey(path) ? 200 : 404);
            // HttpServer reads a length of -1 as no body; 0 would instead mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Binding to port 0 picked a free port, so the real one is read back from the server. Only
        // the http.* properties are set, so https URLs do not go through this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public LocalWeb serve(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public LocalWeb page(String path, String html) {
        return serve(path, html.getBytes(StandardCharsets.UTF_8));
    }

    public LocalWeb fail(String path, int status) {
        statuses.put(path, status);
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
