// Stand-in for the game's billing server (its address comes from the engine: InAppBilling asks
// lookupString(23, 2) and posts to that plus BLOCKLIST_PATH). On loopback it answers a POST whose
// headers carry the player id and package hash with its block list: a JSON array of the SHA-256 of
// each blocked process name plus the engine's salt, signed in the "Signature" header with the
// SHA-256 of the list and the package hash, which the engine stand-in checks.
package com.solsatra.android.ANMP.GloftHOHM.iab;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingServer {
    private final HttpServer server;
    private final String[] blocked;
    /** How many block lists the server has sent. */
    public final AtomicInteger served = new AtomicInteger();

    public BillingServer(String... blockedProcesses) throws IOException {
        blocked = blockedProcesses;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ShadowInAppBilling.BLOCKLIST_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected String sign(String list, String packageHash) {
        return ShadowInAppBilling.sha256(list + packageHash);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String player = exchange.getRequestHeaders().getFirst("player-id");
        String packageHash = exchange.getRequestHeaders().getFirst("package-hash");
        if (!"POST".equals(exchange.getRequestMethod()) || player == null || packageHash == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JSONArray list = new JSONArray();
        for (String name : blocked) {
            list.put(ShadowInAppBilling.sha256(name + ShadowInAppBilling.SALT));
        }
        byte[] body = list.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Signature", sign(list.toString(), packageHash));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        served.incrementAndGet();
    }
}
