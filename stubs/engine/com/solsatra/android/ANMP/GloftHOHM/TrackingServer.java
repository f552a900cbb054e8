// Stand-in for the tracking servers the game pings (igp-redirect.example: IGP, rewards and free-cash
// requests; and any URL the engine hands to SendUrl): a loopback HTTP server that answers "OK" and
// keeps every request's path and query, URL-decoded as a server reads it. The
// constructor sets the system property "tracking.server" that SendTracking reads for the server's
// address; stop() clears it.
package com.solsatra.android.ANMP.GloftHOHM;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingServer {
    public final String base;
    /** Every request's path and decoded query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public TrackingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String query = ex.getRequestURI().getRawQuery();
                requests.add(ex.getRequestURI().getRawPath() + (query != null ? "?" + URLDecoder.decode(query, StandardCharsets.UTF_8) : ""));
                byte[] body = "OK".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("tracking.server", base);
    }

    /** Waits up to 10 s until at least count requests have arrived. */
    public List<String> await(int count) throws InterruptedException {
        // a count of short sleeps: the sandbox's clock stands still
        for (int i = 0; i < 500 && requests.size() < count; i++) {
            Thread.sleep(20);
        }
        return new ArrayList<String>(requests);
    }

    public void stop() {
        System.clearProperty("tracking.server");
        server.stop(0);
    }
}
